/*
 * Holds a single call and reads every flag from it; setCall must come first, or each getter throws
 * NullPointerException.
 */
package app.belnozo;

import com.zenrimex.cyvabex.call.bean.JTCall;

public class CallModel {

    public JTCall call;

    public JTCall getCall() {
        return call;
    }

    public void setCall(JTCall call) {
        this.call = call;
    }

    public boolean isSecure() {
        return call.isVideoCall();
    }

    public boolean hasValidPeer() {
        return call.isIncoming();
    }

    public int getCode() {
        return call.getNetQuality();
    }
}
