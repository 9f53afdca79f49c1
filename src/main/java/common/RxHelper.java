package common;

import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.schedulers.Schedulers;

/** Timers and the scheduler pair that the screens' streams use. */
public final class RxHelper {
    private RxHelper() {
    }

    /** Ticks 0, 1, 2, ... the first after initialDelayMillis, then every periodMillis. */
    public static Observable<Long> interval(long initialDelayMillis, long periodMillis) {
        return Observable.interval(initialDelayMillis, periodMillis, TimeUnit.MILLISECONDS);
    }

    /** Works on the io scheduler and delivers on the main thread. */
    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
