package app.registrars;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import com.google.mlkit.common.sdkinternal.MlKitThreadPool;

/**
 * {@link ComponentFactory} that creates a {@link MlKitThreadPool}.
 */
public final class SessionComponentFactory implements ComponentFactory {
    public static final SessionComponentFactory INSTANCE = new SessionComponentFactory();

    @Override
    public final Object create(ComponentContainer componentContainer) {
        // Takes no dependencies, and each call returns a new MlKitThreadPool.
        return new MlKitThreadPool();
    }
}
