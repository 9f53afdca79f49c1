/*
 * Runs operations strictly one after another. Each subscription to the Observable from
 * createOperation wraps the operation with its emitter and puts it in the priority queue. A worker
 * thread started in the constructor takes the highest-priority entry and runs it through the given
 * scheduler. It then blocks until the operation releases its ReleaseWaiter, and only then takes
 * the next entry. Disposing a subscription before its turn removes its entry, and every step is
 * logged to the trace.
 */
package operationqueue;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.Scheduler;

import si.Operation;

import ri.OperationTrace;

import oi.Logger;

import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.functions.Action;

public class OperationScheduler implements OperationSource {
    public final OperationQueue operationQueue = new OperationQueue();

    public OperationScheduler(final Scheduler scheduler) {
        // Worker that runs queued operations one at a time, waiting for each to be released
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // Blocks here while the queue is empty.
                        final QueuedOperation queuedOperation = OperationScheduler.this.operationQueue.take();
                        final Operation operation = queuedOperation.operation;
                        final long startTime = System.currentTimeMillis();
                        OperationTrace.logOperationStarted(operation);
                        OperationTrace.logOperationRunning(operation);
                        final ReleaseWaiter releaseWaiter = new ReleaseWaiter();
                        queuedOperation.run(releaseWaiter, scheduler);
                        // Returns once the operation calls release on this waiter, or at once if
                        // run skipped a disposed subscriber. Without this wait the next operation
                        // could start while this one still runs.
                        releaseWaiter.awaitRelease();
                        OperationTrace.logOperationFinished(operation, startTime, System.currentTimeMillis());
                    } catch (InterruptedException e) {
                        Logger.e(e, "Error while processing client operation queue");
                    }
                }
            }
        }).start();
    }

    @Override
    public Observable createOperation(final Operation operation) {
        return Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(final ObservableEmitter subscriber) {
                // Each subscription creates its own entry, so subscribing twice queues the
                // operation twice.
                final QueuedOperation queued = new QueuedOperation(operation, subscriber);
                subscriber.setDisposable(Disposable.fromAction(new Action() {
                    @Override
                    public void run() {
                        // Succeeds only while the entry is still waiting. Once the worker has
                        // taken it, nothing is removed and no removal is logged.
                        if (OperationScheduler.this.operationQueue.remove(queued)) {
                            OperationTrace.logOperationRemoved(operation);
                        }
                    }
                }));
                OperationTrace.logOperationQueued(operation);
                // If the subscriber is disposed before this line, the entry is still queued, but
                // QueuedOperation.run sees the disposed emitter and skips it.
                OperationScheduler.this.operationQueue.enqueue(queued);
            }
        });
    }
}
