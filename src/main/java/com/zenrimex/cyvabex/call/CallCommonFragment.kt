package com.zenrimex.cyvabex.call

import app.group.CallController
import app.util2.CallErrorUtil
import com.zenrimex.cyvabex.JTApp

/**
 * What the call screens share: the text for the state of the call in progress.
 */
abstract class CallCommonFragment {

    companion object {
        /** The current call's state as the call screens word it; empty without a call. */
        @JvmStatic
        fun getCallStateText(): String {
            val call = CallController.getInstance().getCurrentCall() ?: return ""
            return CallErrorUtil.getCallStatusText(JTApp.context, call, false)
        }
    }
}
