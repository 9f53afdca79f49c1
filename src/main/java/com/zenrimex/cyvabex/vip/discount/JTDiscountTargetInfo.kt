package com.zenrimex.cyvabex.vip.discount

/**
 * The countries the discount reminder is sent in, from the online config.
 */
class JTDiscountTargetInfo(val country: List<String> = emptyList())
