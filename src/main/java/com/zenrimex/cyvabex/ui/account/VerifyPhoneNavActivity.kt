/*
 * Hosts the phone-verification navigation graph and supplies the names used for the activity and
 * for tracking.
 */
package com.zenrimex.cyvabex.ui.account

import com.zenrimex.cyvabex.base.BaseNavActivity
import app.res.GraphRes

class VerifyPhoneNavActivity : BaseNavActivity() {

    override fun getActivityName(): String {
        return "VerifyPhoneNavActivity"
    }

    override fun getNavGraphResId(): Int {
        return GraphRes.verifyPhone
    }

    override fun getTrackFrom(): String = "verifyPhone"

    companion object
}
