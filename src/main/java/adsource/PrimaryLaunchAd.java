package adsource;

import android.app.Activity;
import android.view.View;

import ads.NativeAdLoader4;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

/**
 * Launch ad source 1 of the splash screen: the native launch tier 1 (NativeAdLoader4), whose cache
 * AdManager.loadNativeLaunch fills. The splash screen tries the sources in order.
 */
public abstract class PrimaryLaunchAd extends NativeAdLoader4 {

    /**
     * Whether this tier holds an ad for key; the empty key asks for any ad not shown yet.
     */
    public static BehaviorSubject<Boolean> enabledState(String key) {
        return BehaviorSubject.createDefault(hasCachedAd(key).blockingFirst());
    }

    /**
     * The held ad in its full-screen layout, tagged "VIDEO" when it plays a video. Fails when the
     * tier holds no ad, so that the next source is tried.
     */
    public static Observable<View> show(Activity activity, String trackFrom, boolean matchTrack) {
        return loadExpandedAd(activity, trackFrom, matchTrack);
    }

    /**
     * Releases the ad that was shown for trackFrom.
     */
    public static Observable<Boolean> destroy(String trackFrom) {
        return recycle(trackFrom);
    }
}
