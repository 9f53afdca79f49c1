/*
 * Rx consumer for the splash countdown ticks. Each tick it receives decrements the shared
 * AtomicInteger, so a restarted countdown can pick up from the seconds still left.
 */
package com.zenrimex.cyvabex.ui.splash;

import rxutil.AtomicCounterConsumer;

import java.util.concurrent.atomic.AtomicInteger;

public class CountdownConsumer extends AtomicCounterConsumer {
    public final SplashActivity activity;

    public CountdownConsumer(SplashActivity activity, AtomicInteger counter) {
        super(counter);
        this.activity = activity;
    }

    @Override
    public void accept(Object tick) {
        onTick((Long) tick);
    }

    public void onTick(Long time) {
        ((AtomicInteger) getArg()).decrementAndGet();
    }
}
