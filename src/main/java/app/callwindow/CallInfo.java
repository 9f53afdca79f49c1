/*
 * Wraps one JTCall and answers the questions the floating-window listener asks about it: state,
 * connect time, mode, remote name and identity. It also forwards actions to the call, the SDK or
 * app helpers: hang-up routing, opening the session screen, and adding or removing listeners.
 * Video sizing combines the SDK's remote frame size with the display metrics.
 */
package app.callwindow;

import android.content.Context;
import android.util.DisplayMetrics;

import com.zenrimex.cyvabex.call.bean.JTCall;
import com.zenrimex.cyvabex.session.SessionActivity;
import com.cyvabex.cloud.lemon.MtcCall;
import com.cyvabex.cloud.lemon.MtcCallExt;
import com.cyvabex.cloud.lemon.MtcNumber;
import com.cyvabex.cloud.lemon.ST_MTC_RECT;

import app.group.CallController;

import app.system.AppUtils;
import app.system.VideoSizeCalculator;

import app.util2.CallErrorUtil;

public class CallInfo {

    public JTCall call;

    public CallInfo(JTCall call) {
        this.call = call;
    }

    public ST_MTC_RECT getVideoRect(Context context, boolean isPortrait) {
        MtcNumber numberHeight = new MtcNumber();
        MtcNumber numberWidth = new MtcNumber();
        // The SDK fills the out-parameters in width-then-height order.
        MtcCallExt.Mtc_CallGetVideoRemoteSize(call.getCallId(), numberWidth, numberHeight);
        int heightFromSdk = numberHeight.getValue();
        int widthFromSdk = numberWidth.getValue();
        DisplayMetrics displayMetrics = AppUtils.getDisplayMetrics(context);

        // The calculator takes height before width, which is the reverse of the SDK call above, so
        // the argument order matters.
        return VideoSizeCalculator.calculate(context, heightFromSdk, widthFromSdk, displayMetrics.widthPixels, displayMetrics.heightPixels, isPortrait);
    }

    public void hangUp() {
        CallController.getInstance().onCallEnded(call);
    }

    public String getCallTitle(Context context) {
        return CallErrorUtil.getCallStatusText(context, call, false);
    }

    public boolean isConnected() {
        // Treats state 8 as connected; getConnectedTime uses the same value.
        return call.getCallState() == 8;
    }

    public long getConnectedTime() {
        // A call in any other state returns 0, which becomes the timer base.
        if (call.getCallState() == 8) {
            return call.getConnectTime();
        }
        return 0;
    }

    public String getRemoteName() {
        return MtcCall.Mtc_CallGetName(call.getCallId());
    }

    public boolean isSameCall(JTCall call) {
        // Two wrappers match when their calls share a unique id, not when they hold the same
        // object.
        return this.call.getUniqueId() == call.getUniqueId();
    }

    public boolean hasVideo() {
        // Returns true exactly when the call is not in video mode. The listener uses true to
        // choose the timer over the video view.
        return !call.isVideoMode();
    }

    public void openSession(Context context) {
        SessionActivity.startWithOptions(context, call);
    }

    public int getState() {
        return call.getCallState();
    }

    public boolean isVideoCall() {
        return call.isVideoCall();
    }

    public void addListener(JTCall.CallListener listener) {
        call.addCallListener(listener);
    }

    public void removeListener(JTCall.CallListener listener) {
        call.removeCallListener(listener);
    }
}
