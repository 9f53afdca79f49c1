/*
 * Holds the incoming call for the screen and decides how an answer gesture is handled. setCall
 * resolves the call against the global controller, and attachView pushes the connection state to
 * the view at once. answerCall shows a confirmation through the view when another call or
 * conference exists, and otherwise acts on the CallHolder directly.
 */
package call.incoming;

import com.zenrimex.cyvabex.call.bean.JTCall;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;

import app.group.ConfManager;

public class CallPresenter implements CallController {
    public CallIncomingView view;
    public final CallHolder holder = new CallHolder();

    public JTCall getCall() {
        return this.holder.getCall();
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void releaseCall() {
        this.holder.releaseCall();
    }

    @Override
    public void setCall(JTCall call) {
        // Prefers the instance already registered under the same call id, so state changes made
        // elsewhere are seen here; the passed call is used only when none is registered.
        JTCall existingCall = app.group.CallController.getInstance().getCallById(call.getCallId());
        if (existingCall == null) {
            existingCall = call;
        }
        this.holder.setCall(existingCall);
    }

    @Override
    public void attachView(CallIncomingView callIncomingView) {
        this.view = callIncomingView;
        this.view.updateView(this.holder.isConnected());
    }

    /**
     * Another active call takes priority over a conference, and both make the view ask for
     * confirmation. Otherwise audioOnly true ends the held call and false releases it.
     */
    public void answerCall(boolean audioOnly) {
        if (app.group.CallController.getInstance().hasOtherCall(false)) {
            this.view.showConfirmDialog();
        } else if (ConfManager.getInstance().hasOtherConf(false)) {
            ConfInfo confInfo = ConfManager.getInstance().getCurrentConf();
            this.view.showAnswerDialog(confInfo.isSpecialUid(), confInfo.isVideo());
        } else if (audioOnly) {
            this.holder.endCall();
        } else {
            this.holder.releaseCall();
        }
    }

    @Override
    public boolean isAttached() {
        return this.view != null;
    }
}
