package com.zenrimex.cyvabex.events.firebase

/** One bought product in a purchase event. */
data class JTFirebasePurchaseItem(val itemId: String)

/** A completed purchase as the analytics purchase event reports it. */
data class JTFirebasePurchaseParams(
    val transactionId: String,
    val currency: String,
    val value: Double,
    val items: List<JTFirebasePurchaseItem>,
)
