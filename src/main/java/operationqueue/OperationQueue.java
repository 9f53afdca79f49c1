/*
 * Thread-safe priority queue of pending operations, ordered by QueuedOperation.compareTo.
 */
package operationqueue;

import java.util.Iterator;
import java.util.concurrent.PriorityBlockingQueue;

public class OperationQueue {
    public final PriorityBlockingQueue<QueuedOperation> queue = new PriorityBlockingQueue<>();

    public OperationQueue() {
    }

    public void enqueue(QueuedOperation queuedOperation) {
        this.queue.add(queuedOperation);
    }

    public boolean isEmpty() {
        return this.queue.isEmpty();
    }

    // Removes the exact instance, not one that merely compares equal
    public boolean remove(QueuedOperation x) {
        // Returns false when x is not queued, for example after the worker thread has already
        // taken it.
        Iterator it = queue.iterator();
        while (it.hasNext()) {
            QueuedOperation queuedOperation = (QueuedOperation) it.next();
            if (queuedOperation == x) {
                return queue.remove(queuedOperation);
            }
        }
        return false;
    }

    /**
     * Blocks the caller until an entry is available, and throws InterruptedException if
     * interrupted while waiting.
     */
    public QueuedOperation take() throws InterruptedException {
        return (QueuedOperation) this.queue.take();
    }

    /**
     * Returns null straight away when the queue is empty, unlike take.
     */
    public QueuedOperation poll() {
        return (QueuedOperation) this.queue.poll();
    }
}
