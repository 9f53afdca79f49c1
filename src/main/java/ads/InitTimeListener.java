package ads;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Initialization listener that keeps only the start time given at construction.
 */
public final class InitTimeListener implements OnInitializationCompleteListener {
    public final long startTime;

    public InitTimeListener(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public void onInitializationComplete(InitializationStatus initializationStatus) {
    }
}
