package com.zenrimex.cyvabex.ui.account

import androidx.fragment.app.Fragment
import app.dialog2.ConfirmDialog
import app.res.StringIds
import com.zenrimex.cyvabex.R
import io.reactivex.rxjava3.core.Observable

/**
 * Asks the user to bind a phone to the account before a benefit that needs one. Continue runs the
 * phone verification of [show]'s type (VerifyPhoneHelper); emits its result, or false when the
 * user declines.
 */
object AccountBindDialog {

    @JvmStatic
    fun show(fragment: Fragment, type: Int): Observable<Boolean> =
        ConfirmDialog.Builder(fragment)
            .setTitle(fragment.getString(StringIds.titleBindPhone))
            .setMessage(fragment.getString(R.string.account_bind_message))
            .setConfirmText(fragment.getString(StringIds.continueBind))
            .setCancelText(fragment.getString(StringIds.cancel))
            .build()
            .observe()
            .flatMap { bind -> if (bind) VerifyPhoneHelper.createForFragment(fragment, type) else Observable.just(false) }
}
