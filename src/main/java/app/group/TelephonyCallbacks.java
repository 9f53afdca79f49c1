package app.group;

import android.telephony.TelephonyCallback;

/**
 * Casts a listener object to {@link TelephonyCallback}.
 */
public abstract class TelephonyCallbacks {
    /**
     * Throws ClassCastException for any other type; null is returned as null.
     */
    public static TelephonyCallback asTelephonyCallback(Object rawListener) {
        return (TelephonyCallback) rawListener;
    }
}
