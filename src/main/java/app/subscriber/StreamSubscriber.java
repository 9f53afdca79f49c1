package app.subscriber;

import ap.b_2;
import ap.c_2;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import kl.f_2;

import ll.i_2;

import qk.h;

/**
 * Acts both as the upstream subscriber and as the subscription handed to downstream. The
 * AtomicInteger base is passed to the i_2 calls as this.
 */
public class StreamSubscriber extends AtomicInteger implements h, c_2 {
    public final b_2 downstream;

    public final AtomicReference subscription;
    public final AtomicLong requested;
    public final ll.c_2 queue;

    public final AtomicBoolean subscribed;
    public volatile boolean done;

    public StreamSubscriber(b_2 downstream) {
        this.downstream = downstream;
        this.queue = new ll.c_2();
        this.requested = new AtomicLong();
        this.subscription = new AtomicReference();
        this.subscribed = new AtomicBoolean();
    }

    @Override
    public void b(Object t) {
        i_2.e(downstream, t, this, queue);
    }

    @Override
    public void cancel() {
        // If the stream has already finished, we can't cancel it
        if (!done) {
            // Cancel the underlying subscription
            f_2.a(subscription);
        }
    }

    @Override
    public void d(c_2 subscription) {
        // Pass in our subscription, where requests will now go
        if (subscribed.compareAndSet(false, true)) {

            // Downstream receives this object before f_2.c is given the upstream subscription and
            // requested.
            downstream.d(this);
            f_2.c(this.subscription, requested, subscription);
        } else {
            subscription.cancel();
            cancel();
            onError(new IllegalStateException("§2.12 violated: onSubscribe must be called at most once"));
        }
    }

    @Override
    public void onComplete() {
        // done is set before signalling, so a later cancel() has no effect.
        done = true;
        i_2.a(downstream, this, queue);
    }

    @Override
    public void onError(Throwable t) {
        done = true;
        i_2.c(downstream, t, this, queue);
    }

    @Override
    public void request(long n) {
        // A zero or negative amount is never passed upstream. It cancels and signals an error
        // instead.
        if (n <= 0) {
            cancel();
            onError(new IllegalArgumentException("§3.9 violated: positive request amount required but it was " + n));
        } else {
            f_2.b(subscription, requested, n);
        }
    }

}
