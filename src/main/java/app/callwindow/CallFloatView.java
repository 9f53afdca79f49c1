/*
 * Display operations that CallFloatListener drives to switch a floating call window between timer,
 * video and status modes.
 */
package app.callwindow;

import android.content.Context;

public interface CallFloatView {

    void showCallTimer(long startTime, boolean video);

    void showVideoView();

    void showStatusText(String status, boolean video);

    Context getContext();

    void setPortrait(boolean isPortrait);
}
