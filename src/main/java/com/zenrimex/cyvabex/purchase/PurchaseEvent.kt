package com.zenrimex.cyvabex.purchase

import billing.PurchaseInfo

class PurchaseEvent(
    val purchaseInfo: PurchaseInfo,
    val eventType: String,
    val eventAction: String,
    val eventFrom: String,
    val eventExtra: String? = null,
) {
    /**
     * These are set after construction; 0 and null mean not filled in.
     */
    var amountMicros: Long = 0
    var currencyCode: String? = null

    // The setter call forms that the second phone's purchase uses (JVM names kept apart from the
    // properties' own setters).
    @JvmName("applyAmountMicros")
    fun setAmountMicros(amountMicros: Long) {
        this.amountMicros = amountMicros
    }

    @JvmName("applyCurrencyCode")
    fun setCurrencyCode(currencyCode: String?) {
        this.currencyCode = currencyCode
    }
}

/** The purchase as it is sent to the server to be verified. */
typealias PurchaseVerifyRequest = PurchaseEvent

/** The purchase as it is reported to the server. */
typealias PurchaseRequest = PurchaseEvent
