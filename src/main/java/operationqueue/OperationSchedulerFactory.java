/*
 * Injection factory that reads a Scheduler from its provider and builds a new OperationScheduler
 * with it. Because that constructor starts a worker thread, each get() call starts another thread.
 */
package operationqueue;

import io.reactivex.rxjava3.core.Scheduler;

import r.Factory;

public final class OperationSchedulerFactory implements Factory {
    public final s.Provider provider;

    public OperationSchedulerFactory(s.Provider provider) {
        this.provider = provider;
    }

    public static OperationSchedulerFactory create(s.Provider provider) {
        return new OperationSchedulerFactory(provider);
    }

    public static OperationScheduler newInstance(Scheduler scheduler) {
        return new OperationScheduler(scheduler);
    }

    @Override
    public OperationScheduler get() {
        return newInstance((Scheduler) provider.get());
    }
}
