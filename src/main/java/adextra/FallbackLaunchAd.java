package adextra;

import android.app.Activity;
import android.view.View;

import adsource.LaunchAdSource;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

/**
 * The last source of the launch ad, tried when the others hold none (see adsource.LaunchAdSource).
 */
public final class FallbackLaunchAd {
    public static final LaunchAdSource source = new LaunchAdSource("fallback");

    public static BehaviorSubject<Boolean> enabledState(String key) {
        return source.enabledState(key);
    }

    public static Observable<View> show(Activity activity, String from, boolean expanded) {
        return source.show(activity, from, expanded);
    }

    public static Observable<Boolean> destroy(String from) {
        return source.destroy(from);
    }
}
