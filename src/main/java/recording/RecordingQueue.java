/*
 * Wraps a first-in, first-out queue of QueuedEvent objects backed by a LinkedList. peek and poll
 * return null when it is empty, and enqueueNew builds the event from its three arguments before
 * appending it.
 */
package recording;

import java.util.LinkedList;
import java.util.Queue;

public class RecordingQueue {
    public final Queue<QueuedEvent> queue = new LinkedList<>();

    public void clear() {
        queue.clear();
    }

    public QueuedEvent peek() {
        return queue.peek();
    }

    public QueuedEvent poll() {
        return queue.poll();
    }

    public void enqueueNew(int eventType, String recordingId, String eventName) {
        QueuedEvent queuedEvent = new QueuedEvent(eventType, recordingId, eventName);
        queue.offer(queuedEvent);
    }

    public void enqueue(QueuedEvent queuedEvent) {
        queue.offer(queuedEvent);
    }

    public int size() {
        return queue.size();
    }
}
