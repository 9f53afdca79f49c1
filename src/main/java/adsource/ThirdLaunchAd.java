package adsource;

import android.app.Activity;
import android.view.View;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

/**
 * The third source of the launch ad (see LaunchAdSource).
 */
public final class ThirdLaunchAd {
    public static final LaunchAdSource source = new LaunchAdSource("third");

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
