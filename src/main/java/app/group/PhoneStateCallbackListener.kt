/*
 * Forwards each call-state change to PhoneCallManager, which delivers it on the main thread.
 */
package app.group

import android.telephony.PhoneStateListener

class PhoneStateCallbackListener : PhoneStateListener() {

    override fun onCallStateChanged(state: Int, phoneNumber: String) {
        PhoneCallManager.postCallState(state)
    }
}
