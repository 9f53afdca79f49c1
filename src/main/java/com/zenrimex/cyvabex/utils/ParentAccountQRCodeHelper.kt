package com.zenrimex.cyvabex.utils

import account.store.AppSettings

/** Whether this device's account has been bound to a parent account through its QR code; cleared at logout. */
private const val KEY_PARENT_ACCOUNT_BOUND = "parent_account_bound"

fun setParentAccountBound(bound: Boolean) {
    AppSettings.putBoolean(KEY_PARENT_ACCOUNT_BOUND, bound)
}

fun isParentAccountBound(): Boolean = AppSettings.getBoolean(KEY_PARENT_ACCOUNT_BOUND, false)
