package app.sms;

import app.errors.ErrorCodeException;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import io.reactivex.rxjava3.functions.Function;

/**
 * An ErrorCodeException with reason 3002, 3003, 4026 or 4 fails at once. Any other error
 * resubscribes up to maxRetries times. The count is per instance and never resets, so each chain
 * needs its own instance.
 */
public class RetryCounter implements Function {
    public final int maxRetries = 2;
    public int retryCount = 0;

    @Override
    public Object apply(Object o) {
        return retry((Observable) o);
    }

    public ObservableSource retry(Observable ob) {
        return ob.flatMap(new Function<Throwable, ObservableSource>() {
            @Override
            public ObservableSource apply(Throwable throwable) {
                return shouldRetry(throwable);
            }
        });
    }

    /**
     * Called for each error of the source.
     * @param e the error of the last attempt
     * @return an item to subscribe again, or the error to give up
     */
    private ObservableSource shouldRetry(Throwable e) {
        if (e instanceof ErrorCodeException) {
            int code = ((ErrorCodeException) e).getReason();
            switch (code) {
                case 3002:
                case 3003:
                case 4026:
                case 4:
                    return Observable.error(e);
            }
        }
        // Post-increment: counts 0 and 1 retry, and the third error gives up.
        if (retryCount++ < maxRetries) {
            return Observable.just(true);
        }
        return Observable.error(e);
    }
}
