package app.registrars;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import java.util.Set;

/**
 * {@link ComponentFactory} that creates a {@code RemoteModelManager} from all registered {@code RemoteModelManagerRegistration} entries.
 */
public final class SetComponentFactory implements ComponentFactory {
    public static final SetComponentFactory INSTANCE = new SetComponentFactory();

    @Override
    public final Object create(ComponentContainer componentContainer) {
        // Collects every registered RemoteModelManagerRegistration, so the result spans all bindings.
        Set typeBinding = componentContainer.setOf(com.google.mlkit.common.model.RemoteModelManager.RemoteModelManagerRegistration.class);
        return new com.google.mlkit.common.model.RemoteModelManager(typeBinding);
    }
}
