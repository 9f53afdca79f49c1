/*
 * Builds the threads an executor asks for and gives each one the name "RxBleThread-" plus a
 * counter. Every thread gets normal priority and runs as a daemon.
 */
package operationqueue;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

import io.reactivex.rxjava3.internal.schedulers.NonBlockingThread;

public class NamedThreadFactory extends AtomicLong implements ThreadFactory {

    public static final class NamedThread extends Thread implements NonBlockingThread {
        public NamedThread(Runnable runnable, String name) {
            super(runnable, name);
        }
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // The class itself is the AtomicLong counter. incrementAndGet makes the names unique even
        // when threads are made at once, and the first is "RxBleThread-1".
        String name = "RxBleThread-" + incrementAndGet();
        Thread namedThread = new NamedThread(runnable, name);
        namedThread.setPriority(Thread.NORM_PRIORITY);
        namedThread.setDaemon(true);
        return namedThread;
    }
}
