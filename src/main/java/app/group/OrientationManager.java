/*
 * Shares one OrientationTracker among all owners. The first acquire creates and enables a new
 * tracker, and the last release disables and drops it. getOrientation reads the tracker's
 * rotation, or returns 0 while no owner holds it.
 */
package app.group;

import com.zenrimex.cyvabex.JTApp;

import app.util2.LogUtil;

import screen.orientation.OrientationTracker;

/**
 * Global orientation manager with reference counting.
 */
public class OrientationManager extends RefCountedManager {

    public OrientationTracker orientationListener;

    public abstract static class OrientationHolder {
        public static final OrientationManager INSTANCE = new OrientationManager();

        public static OrientationManager getInstance() {
            return INSTANCE;
        }
    }

    public static OrientationManager getInstance() {
        return OrientationHolder.getInstance();
    }

    public OrientationManager() {
    }

    @Override
    public boolean acquire(Integer sourceId) {
        if (super.acquire(sourceId)) {
            // A fresh tracker is built on each change from idle to active.
            orientationListener = new OrientationTracker(JTApp.context);
            orientationListener.enable();
            LogUtil.d(TAG, "start");
        }
        // Returns true whether or not this call started tracking, so callers cannot detect the
        // first owner from it; release behaves the same way.
        return true;
    }

    @Override
    public boolean release(Integer sourceId) {
        if (super.release(sourceId)) {
            orientationListener.disable();
            orientationListener = null;
            LogUtil.d(TAG, "stop");
        }
        return true;
    }

    public int getOrientation() {
        OrientationTracker tracker = this.orientationListener;
        return tracker != null ? tracker.getRotation2() : 0;
    }

    private static final String TAG = "MtcOrientation";
}
