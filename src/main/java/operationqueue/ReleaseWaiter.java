/*
 * One-shot latch: awaitRelease blocks on this object's monitor until release sets the flag, and
 * later release calls do nothing.
 */
package operationqueue;

import java.util.concurrent.atomic.AtomicBoolean;

import oi.Logger;

public class ReleaseWaiter implements Releasable {
    public final AtomicBoolean released = new AtomicBoolean(false);

    public synchronized void awaitRelease() {
        // The loop covers spurious wakeups. An interrupt before release is logged and the wait
        // resumes, so only release ends it.
        while (!this.released.get()) {
            try {
                wait();
            } catch (InterruptedException e) {
                if (!this.released.get()) {
                    Logger.w((Throwable) e, "Queue's awaitRelease() has been interrupted abruptly while it wasn't released by the release() method.");
                }
            }
        }
    }

    @Override
    public synchronized void release() {
        // compareAndSet lets only the first call notify. notify wakes a single thread, which
        // covers the one worker in OperationScheduler that waits on each waiter.
        if (this.released.compareAndSet(false, true)) {
            notify();
        }
    }
}
