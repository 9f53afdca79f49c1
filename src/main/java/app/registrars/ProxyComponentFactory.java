package app.registrars;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import com.google.mlkit.common.sdkinternal.MlKitContext;

/**
 * {@link ComponentFactory} that produces a {@code com.google.mlkit.common.internal.model.zzg}.
 */
public final class ProxyComponentFactory implements ComponentFactory {
    public static final ProxyComponentFactory INSTANCE = new ProxyComponentFactory();

    @Override
    public final Object create(ComponentContainer componentContainer) {
        // Uses the same MlKitContext dependency as StorageComponentFactory but builds a com.google.mlkit.common.internal.model.zzg.
        return new com.google.mlkit.common.internal.model.zzg(componentContainer.get(MlKitContext.class));
    }
}
