package app.ads;

import android.content.Context;
import android.view.View;

import io.reactivex.rxjava3.core.Observable;

/**
 * Only unit and source are set here; shown and both times start false and zero.
 */
public abstract class AdRecord {
    public String adUnit;
    public String adSource;
    public boolean shown;
    public long loadTime;
    public long showTime;

    public AdRecord(String adUnit, String adSource) {
        this.adUnit = adUnit;
        this.adSource = adSource;
    }

    /**
     * Loads the ad; emits once it is held.
     */
    public abstract Observable<Object> load(Context context);

    /**
     * The inline view of the held ad, shown for trackFrom.
     */
    public abstract Observable<View> show(Context context, String trackFrom);

    /**
     * The full-size view of the held ad, tagged "VIDEO" when it plays a video.
     */
    public abstract Observable<View> showInto(Context context, String trackFrom);

    /**
     * Whether the ad is held for trackFrom; the empty track asks for one not shown yet.
     */
    public abstract Observable<Boolean> isLoadedFor(String trackFrom);

    /**
     * Drops the held ad; false when none is held.
     */
    public abstract Observable<Boolean> release(String trackFrom);

    /**
     * Releases the ad only when it was shown for trackFrom.
     */
    public abstract Observable<Boolean> loadWithFilter(String trackFrom);
}
