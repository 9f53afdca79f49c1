package app.registrars;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import com.google.mlkit.common.sdkinternal.MlKitThreadPool;

/**
 * {@link ComponentFactory} that creates a {@code ExecutorSelector}.
 */
public final class ClientComponentFactory implements ComponentFactory {
    public static final ClientComponentFactory INSTANCE = new ClientComponentFactory();

    @Override
    public final Object create(ComponentContainer componentContainer) {
        // Hands ExecutorSelector a provider of MlKitThreadPool rather than a resolved instance.
        return new com.google.mlkit.common.sdkinternal.ExecutorSelector(componentContainer.getProvider(MlKitThreadPool.class));
    }
}
