package com.zenrimex.cyvabex.purchase

/**
 * A product of the catalog the app sells: its store id, the VIP type it grants ([type] is a
 * [VipType] value), its length in months, and the store's prices once they are known. Amounts are
 * in micros. [price] and [offerPrice] are the store's formatted texts.
 */
data class JTIAPProductInfo(
    val productId: String,
    val type: String,
    val months: Int = 0,
    val isSubscription: Boolean = false,
    val isDiscount: Boolean = false,
    /** Days of free trial the plan advertises. */
    val trial: Int = 0,
    var price: String = "",
    var amountMicros: Long = 0,
    var currencyCode: String = "",
    var offerPrice: String = "",
    var offerAmountMicros: Long = 0,
    var offerCurrencyCode: String = "",
    var hasTrial: Boolean = false,
    /** True while the store has given no amount for the product. */
    var amountMicrosNotSynced: Boolean = true,
) {
    /** The months a purchase of it buys. */
    val sale: Int get() = months
}
