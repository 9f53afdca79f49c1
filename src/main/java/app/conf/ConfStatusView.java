/*
 * Declares what the status presenter drives: state screens, text-and-icon hints, dismissal and
 * leaving.
 */
package app.conf;

import android.content.Context;

public interface ConfStatusView {
    Context getContext();

    void showEnded();

    void showRejoin();

    void showStatus(int text, int icon);

    void dismiss();

    void finishView();

    void onLeaveRequested();
}
