/*
 * Retry handler for the launch-ad countdown. It turns the stream of errors into resubscribe
 * signals: one at once if the splash is active, otherwise one after the next SplashEvent, which
 * onResume posts.
 */
package com.zenrimex.cyvabex.ui.splash;

import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import rxutil.ArgFunction;
import account.EventBus;

// 页面不在前台导致倒计时中断时，等待 Resume 后重新订阅
public class LaunchAdRetry extends ArgFunction {
    public final SplashActivity activity;

    public LaunchAdRetry(SplashActivity activity, AtomicInteger counter) {
        super(counter);
        this.activity = activity;
    }

    @Override
    public Object apply(Object errors) {
        return applyRetry((Observable) errors);
    }

    public ObservableSource applyRetry(Observable errors) {
        return errors.flatMap(error -> retryWaitingForResume((Throwable) error));
    }

    private ObservableSource<Boolean> retryWaitingForResume(Throwable throwable) {
        // This runs for any error, not only the pause error. A signal emitted while the splash is
        // active restarts the countdown immediately.
        if (activity.isActive) {
            return Observable.just(true);
        }
        return EventBus.INSTANCE.toObservable(SplashActivity.SplashEvent.class).take(1L).map(LaunchAdRetry::onEvent);
    }

    private static Boolean onEvent(SplashActivity.SplashEvent splashEvent) {
        return true;
    }
}
