package app.sms;

import account.KeyValuePair;

import app.errors.ErrorCodeException;

import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import io.reactivex.rxjava3.functions.Function;

/**
 * Only reason 2 moves on, by lowering the shared channel index. Example: with two channels, index
 * 1 is tried, then 0, then the decrement reaches -1 and the error passes on.
 */
public class RetryOnCode2 extends KeyValuePair {

    public RetryOnCode2(AtomicInteger counter) {
        super(counter);
    }

    @Override
    public Object apply(Object o) {
        return retry((Observable) o);
    }

    public ObservableSource retry(Observable ob) {
        return ob.flatMap(new Function<Throwable, ObservableSource>() {
            @Override
            public ObservableSource apply(Throwable throwable) {
                return shouldRetryOnCode2(throwable);
            }
        });
    }

    /**
     * Called for each error of the source; moves on to the next channel while one is left.
     * @param e the error of the last attempt
     * @return an item to subscribe again, or the error to give up
     */
    private ObservableSource shouldRetryOnCode2(Throwable e) {
        if (!(e instanceof ErrorCodeException)) {
            return Observable.error(e);
        }
        ErrorCodeException ex = (ErrorCodeException) e;
        int code = ex.getReason();
        // Because of the short-circuit, the counter only goes down when the reason is 2.
        if (code == 2
                && ((AtomicInteger) getFirst()).decrementAndGet() >= 0) {
            return Observable.just(true);
        }
        return Observable.error(e);
    }
}
