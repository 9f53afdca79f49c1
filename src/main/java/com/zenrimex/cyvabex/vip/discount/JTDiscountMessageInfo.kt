package com.zenrimex.cyvabex.vip.discount

/**
 * What a discount reminder message carries: when the offer started and the message text.
 */
class JTDiscountMessageInfo(val startTime: Long, val content: String)
