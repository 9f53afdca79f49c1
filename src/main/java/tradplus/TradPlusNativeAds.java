/*
 * Static entry points that pass every native-ad call to one shared TradPlusNativeCache. Each call
 * is keyed by its trackFrom string, so all callers fetch into, check, load from and recycle the
 * same cache. Every result comes back as the cache's Observable.
 */
package tradplus;

import android.content.Context;
import android.view.View;

import app.ads2.TradPlusNativeCache;
import io.reactivex.rxjava3.core.Observable;

/**
 * Native tab tier 4: TradPlus native ads, with their own cache (see TradPlusNativeCache).
 */
public abstract class TradPlusNativeAds {
    /**
     * Created once, when the class loads. It is public, so other code can reach the same instance
     * directly.
     */
    public static final TradPlusNativeCache cache = new TradPlusNativeCache();

    public static Observable<Boolean> fetchNativeAd(Context context, String placementId, String trackFrom) {
        return cache.fetchNativeAd(context, placementId, trackFrom);
    }

    public static Observable<Boolean> hasCachedAd(String trackFrom) {
        return cache.hasCachedAd(trackFrom);
    }

    public static Observable<View> loadAd(Context context, String trackFrom) {
        return cache.loadAd(context, trackFrom);
    }

    public static Observable<View> loadExpandedAd(Context context, String trackFrom, boolean matchTrack) {
        return cache.loadExpandedAd(context, trackFrom, matchTrack);
    }

    public static Observable<Boolean> recycle(String trackFrom) {
        return cache.recycle(trackFrom);
    }
}
