/*
 * Contract between the incoming-call screen and its presenter: attaching the view, holding the
 * call, answering and releasing.
 */
package call.incoming;

import com.zenrimex.cyvabex.call.bean.JTCall;

public interface CallController {
    JTCall getCall();

    void detachView();

    void releaseCall();

    void setCall(JTCall call);

    void attachView(CallIncomingView callIncomingView);

    void answerCall(boolean dismissConf);

    boolean isAttached();
}
