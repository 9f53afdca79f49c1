/*
 * Pairs an operation with the emitter of the subscriber waiting for it, and gives the queue its
 * order. Order comes from the operation's own compareTo, with a global sequence number breaking
 * ties. run forwards the operation's events to the emitter on the given scheduler. It also hands
 * the ReleaseWaiter to the operation, so the worker's wait ends when the operation releases it.
 */
package operationqueue;

import java.util.concurrent.atomic.AtomicLong;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.Scheduler;

import ri.OperationTrace;

import si.Operation;

import io.reactivex.rxjava3.disposables.Disposable;

public class QueuedOperation implements Comparable<QueuedOperation> {
    /**
     * Shared by all instances; getAndIncrement gives each new entry a distinct, rising number
     * starting at 0.
     */
    public static final AtomicLong SEQUENCE = new AtomicLong(0);
    public final Operation operation;
    public final ObservableEmitter subscriber;
    public final long sequenceNumber = SEQUENCE.getAndIncrement();

    public QueuedOperation(Operation operation, ObservableEmitter subscriber) {
        this.operation = operation;
        this.subscriber = subscriber;
    }

    // Equal-priority operations keep their enqueue order
    @Override
    public int compareTo(QueuedOperation queuedOperation) {
        int compareTo = operation.compareTo(queuedOperation.operation);
        // Example: A and B compare equal, A has sequence 3 and B has 4, so A.compareTo(B) is -1
        // and A is taken first. When both entries hold the same operation object, the result stays
        // 0.
        return (compareTo == 0 && queuedOperation.operation != operation) ? this.sequenceNumber < queuedOperation.sequenceNumber ? -1 : 1 : compareTo;
    }

    public void run(final ReleaseWaiter releaseWaiter, final Scheduler scheduler) {
        // A subscriber disposed while queued gets no events. Releasing here lets the worker move
        // straight on to the next entry.
        if (subscriber.isDisposed()) {
            OperationTrace.logOperationSkipped(operation);
            releaseWaiter.release();
            return;
        }
        scheduler.scheduleDirect(new Runnable() {
            @Override
            public void run() {
                // unsubscribeOn moves the disposal of the operation's subscription onto the same
                // scheduler.
                operation.run(releaseWaiter).unsubscribeOn(scheduler).subscribe(new Observer() {
                    @Override
                    public void onNext(Object obj) {
                        subscriber.onNext(obj);
                    }

                    @Override
                    public void onComplete() {
                        subscriber.onComplete();
                    }

                    @Override
                    public void onError(Throwable th) {
                        subscriber.onError(th);
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Setting this disposes the earlier queue-removal disposable, which finds
                        // nothing to remove because the worker already took this entry. From here
                        // on, disposing the subscriber disposes the running operation's
                        // subscription.
                        subscriber.setDisposable(disposable);
                    }
                });
            }
        });
    }
}
