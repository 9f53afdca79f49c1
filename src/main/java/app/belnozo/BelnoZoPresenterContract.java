/*
 * Declares the actions the fragment passes to its presenter, plus attach and detach, and access to
 * the presenter's call.
 */
package app.belnozo;

import com.zenrimex.cyvabex.call.bean.JTCall;

public interface BelnoZoPresenterContract {

    void attach(BelnoZoView view);

    void detach();

    void sendMessage();

    void redial();

    void dial();

    void showToast(String text);

    void cancel();

    JTCall getCall();

    void setCall(JTCall call);

}
