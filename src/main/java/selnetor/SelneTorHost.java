package selnetor;

import android.content.Context;

/**
 * What SelneTorPresenter needs from the floating window it drives.
 */
public interface SelneTorHost {

    void startTimer(long confStartTime);

    void showWaiting();

    ConfTimerWindow getWindow();

    Context getContext();

}
