/*
 * Holds a store purchase with its event labels, amount and currency, and builds a PurchaseEvent
 * from them on request. toPurchaseEvent copies the amount and currency onto the new event's
 * mutable fields after construction. Two drafts are equal when product id, order id and purchase
 * token all match, whatever their labels or amounts, so a set or map of drafts keeps one entry per
 * purchase.
 */
package com.zenrimex.cyvabex.purchase

import billing.PurchaseInfo

class PurchaseEventDraft(
    val purchaseInfo: PurchaseInfo,
    private val eventType: String,
    private val eventAction: String,
    private val eventFrom: String,
    private val amountMicros: Long,
    private val currencyCode: String,
) {
    fun toPurchaseEvent(): PurchaseEvent {
        return PurchaseEvent(
            purchaseInfo,
            eventType,
            eventAction,
            eventFrom,
        ).also {
            it.amountMicros = amountMicros
            it.currencyCode = currencyCode
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PurchaseEventDraft) return false

        if (purchaseInfo.productId != other.purchaseInfo.productId) return false
        if (purchaseInfo.orderId != other.purchaseInfo.orderId) return false
        if (purchaseInfo.purchaseToken != other.purchaseInfo.purchaseToken) return false

        return true
    }

    /**
     * Hashes the same three fields that equals compares, so equal drafts always share a hash.
     */
    override fun hashCode(): Int {
        var result = purchaseInfo.productId.hashCode()
        result = 31 * result + purchaseInfo.orderId.hashCode()
        result = 31 * result + purchaseInfo.purchaseToken.hashCode()
        return result
    }
}

/** A purchase that succeeded in the store and waits to be verified by the server. */
typealias PurchaseSuccessEvent = PurchaseEventDraft
