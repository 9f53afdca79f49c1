package com.zenrimex.cyvabex.utils

import account.store.AppSettings
import androidx.fragment.app.FragmentActivity
import app.errors.ErrorCodeException
import app.friend2.FriendOps
import com.zenrimex.cyvabex.http.ApiClientHelper
import com.zenrimex.cyvabex.http.model.VerifyQRCodeResponse
import com.zenrimex.cyvabex.model.Person
import io.reactivex.rxjava3.core.Observable

/** Whether this device's account has been bound to a parent account through its QR code; cleared at logout. */
private const val KEY_PARENT_ACCOUNT_BOUND = "parent_account_bound"

fun setParentAccountBound(bound: Boolean) {
    AppSettings.putBoolean(KEY_PARENT_ACCOUNT_BOUND, bound)
}

fun isParentAccountBound(): Boolean = AppSettings.getBoolean(KEY_PARENT_ACCOUNT_BOUND, false)

/** The code type of the QR code that a kid's account shows to be bound to a parent account. */
private const val CODE_TYPE_PARENT_ACCOUNT = "parentAccount"

/** The relationship that a parent account keeps on the contact of its kid. */
private const val RELATIONSHIP_CHILD = "child"

fun isParentAccountType(type: String?): Boolean = CODE_TYPE_PARENT_ACCOUNT == type

/**
 * Binds the account that made the scanned code (a kid's) to this account as its parent: the kid
 * becomes a contact whose relationship is "child", which the relation sync carries to the server.
 * Emits whether the server took it.
 */
fun handleParentAccountQr(response: VerifyQRCodeResponse, activity: FragmentActivity, code: String): Observable<Boolean> {
    val info = response.info ?: return Observable.error(ErrorCodeException(-116, "no info in QR code $code"))
    val name = info.info["senderName"] as? String ?: info.uid
    val kid = Person.create(null, info.uid, name).setAlias(RELATIONSHIP_CHILD)
    return FriendOps.addAsContact(kid, false, null)
}

/** Unbinds the parent account parentUid from the kids account cyvabexId on the server. */
fun unbindParentAccount(cyvabexId: String, parentUid: String): Observable<Boolean> =
    ApiClientHelper.getInstance().unbindParentAccount(cyvabexId, parentUid)
