/*
 * Holds its own static pair of lists and a check for whether a view is a Play Services
 * NativeAdView, which returns false for null.
 */
package ads;

import android.view.View;

import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;

public abstract class NativeAdViewChecker extends AdLoader2 {
    public static final List pendingCallbacks = new ArrayList<>();

    public static final List loadedAds = new ArrayList<>();

    public static boolean isNativeAdView(View v) {
        return v instanceof NativeAdView;
    }
}
