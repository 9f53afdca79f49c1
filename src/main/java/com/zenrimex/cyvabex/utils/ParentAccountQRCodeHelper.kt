package com.zenrimex.cyvabex.utils

import account.store.AppSettings
import com.zenrimex.cyvabex.http.ApiClientHelper
import io.reactivex.rxjava3.core.Observable

/** Whether this device's account has been bound to a parent account through its QR code; cleared at logout. */
private const val KEY_PARENT_ACCOUNT_BOUND = "parent_account_bound"

fun setParentAccountBound(bound: Boolean) {
    AppSettings.putBoolean(KEY_PARENT_ACCOUNT_BOUND, bound)
}

fun isParentAccountBound(): Boolean = AppSettings.getBoolean(KEY_PARENT_ACCOUNT_BOUND, false)

/** Unbinds the parent account parentUid from the kids account cyvabexId on the server. */
fun unbindParentAccount(cyvabexId: String, parentUid: String): Observable<Boolean> =
    ApiClientHelper.getInstance().unbindParentAccount(cyvabexId, parentUid)
