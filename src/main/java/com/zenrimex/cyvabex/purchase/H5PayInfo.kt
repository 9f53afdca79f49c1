package com.zenrimex.cyvabex.purchase

/**
 * What the web pay page is given, as JSON, to sell one product.
 */
class H5PayInfo(val product: Product, val uid: String) {

    /** [isSubscription] is "true" for a subscription. */
    class Product(
        val productId: String,
        val type: String,
        val isSubscription: String,
        val price: String,
        val amountMicros: Long,
        val currencyCode: String,
    )
}
