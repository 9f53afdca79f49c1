package app.registrars;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import com.google.mlkit.common.sdkinternal.MlKitContext;

/**
 * {@link ComponentFactory} that produces a {@code v8.a_2}.
 */
public final class ProxyComponentFactory implements ComponentFactory {
    public static final ProxyComponentFactory INSTANCE = new ProxyComponentFactory();

    @Override
    public final Object create(ComponentContainer componentContainer) {
        // Uses the same MlKitContext dependency as StorageComponentFactory but builds a v8.a_2.
        return new v8.a_2((MlKitContext) componentContainer.get(MlKitContext.class));
    }
}
