/*
 * Drives a floating call window that shows either a status line, a running call timer or live
 * video for one call. Its content is built in onCreateContentView, which also creates a
 * CallFloatListener for the call and hands it this window as a CallFloatView, so every other
 * method that touches the controller or the views depends on that method having run first. The
 * three show methods switch between the info row and the video container. Dismissal undoes the
 * setup by stopping the timer, clearing video and releasing the controller.
 */
package app.callwindow;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.zenrimex.cyvabex.call.bean.JTCall;
import com.zenrimex.cyvabex.common.view.JTFloatWindow;
import com.zenrimex.cyvabex.helpers.ProHelper;
import com.cyvabex.cloud.lemon.ST_MTC_RECT;

import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.ResourceIdsSecondary;
import app.res.ViewIds;

public class CallFloatWindow extends JTFloatWindow implements CallFloatView {

    public final JTCall call;
    public final boolean video;
    public CallFloatListener controller;
    public View root;
    public ViewGroup videoContainer;
    public Chronometer timer;
    public ImageView iconView;

    public CallFloatWindow(Context context, JTCall call, boolean video) {
        super(context);
        this.call = call;
        this.video = video;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater) {
        View view = inflater.inflate(ResourceIds2.layoutCallFloatWindow, null, false);
        root = view.findViewById(ViewIds.callInfoLayout);
        // The background is picked once from the video flag given at construction and is not
        // updated if the call later switches media.
        root.setBackground(ContextCompat.getDrawable(getWindowContext(), video ? ResourceIds.floatWindowBackgroundVideo : ResourceIds.floatWindowBackgroundAudio));
        videoContainer = view.findViewById(ViewIds.videoContainer);
        ProHelper.getInstance().setSmallVideoStroke(getWindowContext(), videoContainer);
        timer = root.findViewById(ViewIds.callTimer);
        iconView = root.findViewById(ViewIds.callStateIcon);
        iconView.setColorFilter(ContextCompat.getColor(getWindowContext(), ResourceIdsSecondary.floatIconTint), PorterDuff.Mode.SRC_ATOP);

        // The controller is created only here, so a click, dismiss or orientation change before
        // the content view exists would find it null.
        controller = new CallFloatListener(call);
        controller.attachView(this);
        controller.addListener();

        return view;
    }

    @Override
    public void onWindowDismiss() {
        // Teardown runs in reverse of setup: views are cleared before the listener is removed and
        // the controller is detached last.
        timer.stop();
        videoContainer.removeAllViews();
        controller.removeListener();
        controller.detachView();
    }

    @Override
    public void onWindowClick() {
        controller.openSession();
    }

    @Override
    public void showStatusText(String status, boolean video) {
        // The chronometer is stopped first because a running Chronometer rewrites its own text on
        // each tick and would overwrite the status string.
        timer.stop();
        timer.setText(status);
        iconView.setImageDrawable(ContextCompat.getDrawable(getWindowContext(), video ? ResourceIds.iconVideoCall : ResourceIds.iconAudioCall));
        root.setVisibility(View.VISIBLE);
        videoContainer.setVisibility(View.GONE);
        // Dropping the child views releases any video view added by showVideoView while the
        // container is hidden.
        videoContainer.removeAllViews();
    }

    @Override
    public void showVideoView() {
        timer.stop();
        root.setVisibility(View.GONE);
        videoContainer.setVisibility(View.VISIBLE);
        videoContainer.addView(controller.createVideoView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void showCallTimer(long connectedTime, boolean video) {
        // Chronometer measures elapsed time from this base against SystemClock.elapsedRealtime, so
        // connectedTime is expected in that timebase.
        timer.setBase(connectedTime);
        timer.start();
        iconView.setImageDrawable(ContextCompat.getDrawable(getWindowContext(), video ? ResourceIds.iconVideoCall : ResourceIds.iconAudioCall));
        root.setVisibility(View.VISIBLE);
        videoContainer.setVisibility(View.GONE);
        videoContainer.removeAllViews();
    }

    @Override
    public Context getContext() {
        return getWindowContext();
    }

    @Override
    public void setPortrait(boolean isPortrait) {
        // The container is resized to the rectangle the controller computes for the given
        // orientation.
        ST_MTC_RECT rect = controller.getVideoRect(getWindowContext(), isPortrait);
        ViewGroup.LayoutParams params = videoContainer.getLayoutParams();
        params.width = rect.getIWidth();
        params.height = rect.getIHeight();
        videoContainer.setLayoutParams(params);
    }

    public boolean isForCall(JTCall call) {
        return controller.isForCall(call);
    }
}
