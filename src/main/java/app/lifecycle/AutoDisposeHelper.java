package app.lifecycle;

import android.view.View;

import com.trello.rxlifecycle4.LifecycleTransformer;
import com.trello.rxlifecycle4.OutsideLifecycleException;
import com.trello.rxlifecycle4.RxLifecycle;
import com.trello.rxlifecycle4.android.RxLifecycleAndroid;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Function;

/**
 * Ends streams with the life of their owner: a view when it is detached from its window, or a
 * fragment that reports its {@link LifecycleEvent}s.
 */
public final class AutoDisposeHelper {

    private AutoDisposeHelper() {
    }

    /**
     * Each event ends the streams bound while it was the latest: what starts in onStart ends in
     * onStop, what starts in onCreateView ends in onDestroyView, and so on. Binding after the
     * fragment has detached ends the stream at once.
     */
    static final Function<LifecycleEvent, LifecycleEvent> FRAGMENT_LIFECYCLE = event -> {
        switch (event) {
            case ATTACH:
                return LifecycleEvent.DETACH;
            case CREATE:
                return LifecycleEvent.DESTROY;
            case CREATE_VIEW:
                return LifecycleEvent.DESTROY_VIEW;
            case START:
                return LifecycleEvent.STOP;
            case RESUME:
                return LifecycleEvent.PAUSE;
            case PAUSE:
                return LifecycleEvent.STOP;
            case STOP:
                return LifecycleEvent.DESTROY_VIEW;
            case DESTROY_VIEW:
                return LifecycleEvent.DESTROY;
            case DESTROY:
                return LifecycleEvent.DETACH;
            default:
                throw new OutsideLifecycleException("Cannot bind to Fragment lifecycle after detach.");
        }
    };

    public static <T> LifecycleTransformer<T> bindFragment(Observable<LifecycleEvent> lifecycle) {
        return RxLifecycle.bind(lifecycle, FRAGMENT_LIFECYCLE);
    }

    /** Ends the stream when the view is detached from its window. */
    public static <T> LifecycleTransformer<T> bindToView(View view) {
        return RxLifecycleAndroid.bindView(view);
    }

    public static <T> LifecycleTransformer<T> autoDispose(View view) {
        return bindToView(view);
    }

    public static <T> LifecycleTransformer<T> bindUntilDetach(View view) {
        return bindToView(view);
    }

    public static <T> LifecycleTransformer<T> bindAutoDispose(View view) {
        return bindToView(view);
    }

    public static <T> LifecycleTransformer<T> scopeOf(View view) {
        return bindToView(view);
    }

    public static <T> LifecycleTransformer<T> autoDisposable(View view) {
        return bindToView(view);
    }
}
