/*
 * Wraps the current call; releasing hands it to SessionManager.prepareSession, and ending also
 * stops the camera first.
 */
package call.incoming;

import com.zenrimex.cyvabex.call.bean.JTCall;

import app.group.SessionManager;

public class CallHolder {
    public JTCall call;

    public JTCall getCall() {
        return call;
    }

    public void setCall(JTCall call) {
        this.call = call;
    }

    /**
     * The presenter's answer path ends here, so this is what both answering and confirming a
     * dialog ultimately call.
     */
    public void releaseCall() {
        SessionManager.prepareSession(call);
    }

    /**
     * Stops the camera before releasing; a null call makes this throw.
     */
    public void endCall() {
        call.stopCamera();
        releaseCall();
    }

    /**
     * Reports the call's video flag, which the presenter passes to updateView as its connected
     * argument.
     */
    public boolean isConnected() {
        return call.isVideoCall();
    }
}
