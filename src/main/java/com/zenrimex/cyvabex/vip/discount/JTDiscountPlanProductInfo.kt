package com.zenrimex.cyvabex.vip.discount

import com.zenrimex.cyvabex.purchase.JTIAPProductInfo

/**
 * A product of a discount offer with its two price texts: [title] for the offer price and
 * [subtitle] for the original one ("##" stands for the price).
 */
class JTDiscountPlanProductInfo(
    val productInfo: JTIAPProductInfo,
    val title: String = "",
    val subtitle: String = "",
)
