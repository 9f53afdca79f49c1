/*
 * Injection factory that builds an OperationClient from four providers: a name, a client config,
 * an executor service and a scheduler. get() pulls one value from each provider, casts it, and
 * passes them in that order to provideClient. Other wiring can also call provideClient directly
 * with values it already has.
 */
package operationqueue;

import java.util.concurrent.ExecutorService;

import qi.ClientConfig;

import io.reactivex.rxjava3.core.Scheduler;

import r.Factory;

public final class ClientOperationFactory implements Factory {
    public final s.Provider nameProvider;

    public final s.Provider configProvider;

    public final s.Provider executorProvider;

    public final s.Provider schedulerProvider;

    public ClientOperationFactory(s.Provider provider, s.Provider provider2, s.Provider provider3, s.Provider provider4) {
        nameProvider = provider;
        configProvider = provider2;
        executorProvider = provider3;
        schedulerProvider = provider4;
    }

    public static ClientOperationFactory create(s.Provider provider, s.Provider provider2, s.Provider provider3, s.Provider provider4) {
        return new ClientOperationFactory(provider, provider2, provider3, provider4);
    }

    public static OperationClient provideClient(String str, ClientConfig clientConfig, ExecutorService executorService, Scheduler scheduler) {
        return new OperationClient(str, clientConfig, executorService, scheduler);
    }

    @Override
    public OperationClient get() {
        // A provider that yields a value of another type makes its cast throw ClassCastException,
        // and every get() call builds a new client.
        return provideClient((String) nameProvider.get(), (ClientConfig) configProvider.get(), (ExecutorService) executorProvider.get(), (Scheduler) schedulerProvider.get());
    }
}
