package app.lifecycle;

import com.trello.rxlifecycle4.LifecycleTransformer;
import com.trello.rxlifecycle4.RxLifecycle;

import io.reactivex.rxjava3.core.Observable;

/**
 * Ends a stream when its owner's lifecycle reaches one given event.
 */
public final class LifecycleBinder {

    private LifecycleBinder() {
    }

    public static <T> LifecycleTransformer<T> bindUntilEvent(Observable<LifecycleEvent> lifecycle, LifecycleEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycle, event);
    }
}
