package app.registrars;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import com.google.mlkit.common.sdkinternal.MlKitContext;

/**
 * {@link ComponentFactory} that creates a {@code ModelFileHelper} from the container's {@link MlKitContext}.
 */
public final class StorageComponentFactory implements ComponentFactory {
    public static final StorageComponentFactory INSTANCE = new StorageComponentFactory();

    @Override
    public final Object create(ComponentContainer componentContainer) {
        // Each call builds a new ModelFileHelper around the container's MlKitContext.
        return new com.google.mlkit.common.sdkinternal.model.ModelFileHelper(componentContainer.get(MlKitContext.class));
    }
}
