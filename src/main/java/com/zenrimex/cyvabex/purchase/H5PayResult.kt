package com.zenrimex.cyvabex.purchase

/**
 * The web pay page's answer: [result] is "ok", "cancel" or a failure with [error]; an "ok" carries
 * the product, order and token of the purchase.
 */
class H5PayResult(
    val result: String? = null,
    val error: String? = null,
    val productId: String? = null,
    val orderId: String? = null,
    val token: String? = null,
)
