package app.subscriber;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;

import io.reactivex.rxjava3.internal.util.HalfSerializer;

import io.reactivex.rxjava3.core.FlowableSubscriber;

/**
 * Acts both as the upstream subscriber and as the subscription handed to downstream. The
 * AtomicInteger base is passed to the HalfSerializer calls as this.
 */
public class StreamSubscriber extends AtomicInteger implements FlowableSubscriber, Subscription {
    public final Subscriber downstream;

    public final AtomicReference subscription;
    public final AtomicLong requested;
    public final io.reactivex.rxjava3.internal.util.AtomicThrowable queue;

    public final AtomicBoolean subscribed;
    public volatile boolean done;

    public StreamSubscriber(Subscriber downstream) {
        this.downstream = downstream;
        this.queue = new io.reactivex.rxjava3.internal.util.AtomicThrowable();
        this.requested = new AtomicLong();
        this.subscription = new AtomicReference();
        this.subscribed = new AtomicBoolean();
    }

    @Override
    public void onNext(Object t) {
        HalfSerializer.onNext(downstream, t, this, queue);
    }

    @Override
    public void cancel() {
        // If the stream has already finished, we can't cancel it
        if (!done) {
            // Cancel the underlying subscription
            SubscriptionHelper.cancel(subscription);
        }
    }

    @Override
    public void onSubscribe(Subscription subscription) {
        // Pass in our subscription, where requests will now go
        if (subscribed.compareAndSet(false, true)) {

            // Downstream receives this object before SubscriptionHelper.deferredSetOnce is given the upstream subscription and
            // requested.
            downstream.onSubscribe(this);
            SubscriptionHelper.deferredSetOnce(this.subscription, requested, subscription);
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
        HalfSerializer.onComplete(downstream, this, queue);
    }

    @Override
    public void onError(Throwable t) {
        done = true;
        HalfSerializer.onError(downstream, t, this, queue);
    }

    @Override
    public void request(long n) {
        // A zero or negative amount is never passed upstream. It cancels and signals an error
        // instead.
        if (n <= 0) {
            cancel();
            onError(new IllegalArgumentException("§3.9 violated: positive request amount required but it was " + n));
        } else {
            SubscriptionHelper.deferredRequest(subscription, requested, n);
        }
    }

}
