package com.zenrimex.cyvabex.utils

/**
 * Set once a store purchase has been confirmed by the server, so the VIP state shown is known to be
 * out of date until the profile is read again.
 */
@Volatile
var isPurchaseUpdated: Boolean = false
    private set

fun setPurchaseUpdated(updated: Boolean) {
    isPurchaseUpdated = updated
}
