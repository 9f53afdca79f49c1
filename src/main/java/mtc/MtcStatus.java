package mtc;

import app.system.MtcDelegate;

/**
 * The client's state on the scales that the tab title reads: the connect state is MtcDelegate's
 * state type (1 connecting, 2 failed, 3 connected), the message sync state its mode (4 refreshing,
 * 5 refreshed).
 */
public final class MtcStatus {
    private MtcStatus() {
    }

    public static int getConnectState() {
        return MtcDelegate.getStateType();
    }

    public static int getMessageSyncState() {
        return MtcDelegate.getMode();
    }
}
