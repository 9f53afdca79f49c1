package ads;

import android.os.SystemClock;

import app.util2.LogUtil;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Initialization listener: logs how long the SDK took from the start time given at construction,
 * then lets the waiting ad requests go on.
 */
public final class InitTimeListener implements OnInitializationCompleteListener {
    public final long startTime;

    public InitTimeListener(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public void onInitializationComplete(InitializationStatus initializationStatus) {
        LogUtil.debug("JTAdTracker", "admob sdk initialized, duration=" + (SystemClock.elapsedRealtime() - startTime) + "ms");
        AdLoader2.onInitialized();
    }
}
