package com.zenrimex.cyvabex.purchase

/**
 * The store a purchase was paid through, by the name that is reported with it.
 */
enum class PurchaseStore(val value: String) {
    GooglePlay("googleplay"),
    Amazon("amazon"),
}
