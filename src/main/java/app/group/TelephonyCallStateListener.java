package app.group;

import android.telephony.TelephonyCallback;

/**
 * Forwards call state changes reported through {@link TelephonyCallback}.
 */
public final class TelephonyCallStateListener extends TelephonyCallback implements TelephonyCallback.CallStateListener {

    @Override
    public void onCallStateChanged(int state) {
        // Passes the raw state unchanged to the single PhoneCallManager instance.
        PhoneCallManager.instance.postCallState(state);
    }
}
