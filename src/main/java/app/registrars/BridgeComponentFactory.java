package app.registrars;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * {@link ComponentFactory} that produces a {@code CloseGuard.Factory}.
 */
public final class BridgeComponentFactory implements ComponentFactory {
    public static final BridgeComponentFactory INSTANCE = new BridgeComponentFactory();

    @Override
    public final Object create(ComponentContainer componentContainer) {
        // Requires Cleaner to be registered, as ApiComponentFactory provides.
        return new com.google.mlkit.common.sdkinternal.CloseGuard.Factory(componentContainer.get(com.google.mlkit.common.sdkinternal.Cleaner.class));
    }
}
