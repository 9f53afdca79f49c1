/*
 * Process-wide owner of one screen capture shared by reference-counted requesters. setProjection
 * stores the consent result; acquire starts a new ScreenCapture with it when the base class
 * reports true, and release stops and discards it when the base class reports true. Every request
 * also acquires or releases OrientationManager under the requester id plus offset.
 */
package screencapture;

import android.media.projection.MediaProjection;

import com.zenrimex.cyvabex.JTApp;

import app.group.OrientationManager;
import app.group.RefCountedManager;
import app.util2.LogUtil;

public class ScreenCaptureManager extends RefCountedManager {
    /**
     * 全局偏移量
     */
    public final int offset = 1073741823;
    public MediaProjection projection;
    public ScreenCapture capture;

    public static ScreenCaptureManager getInstance() {
        return Holder.getInstance();
    }

    public ScreenCaptureManager() {
    }

    // ConfInfo's names for acquire and release.

    public boolean start(int requester) {
        return acquire(requester);
    }

    public boolean stop(int requester) {
        return release(requester);
    }

    @Override
    public boolean acquire(Integer requester) {
        // Runs on every call, whether or not capture starts.
        OrientationManager.getInstance().acquire(offset + requester);
        if (super.acquire(requester)) {
            LogUtil.debug("MtcScreenCaptureManager", "start");
            // A fresh instance per start, since a stopped ScreenCapture has ended its thread;
            // setProjection must have been called first.
            capture = new ScreenCapture(JTApp.context);
            capture.start(projection);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean release(Integer requester) {
        OrientationManager.getInstance().release(offset + requester);

        if (super.release(requester)) {
            LogUtil.debug("MtcScreenCaptureManager", "stop");
            capture.stop();
            capture = null;
            // Cleared, so setProjection must be called again before the next start.
            projection = null;
            return true;
        } else {
            return false;
        }
    }

    public void setProjection(MediaProjection projection) {
        this.projection = projection;
    }

    public void notifyRotation() {
        if (capture != null) {
            capture.updateOrientation();
        }
    }

    public static abstract class Holder {
        /**
         * Built on first access to Holder, through class initialization.
         */
        public static final ScreenCaptureManager INSTANCE = new ScreenCaptureManager();

        public static ScreenCaptureManager getInstance() {
            return Holder.INSTANCE;
        }
    }
}
