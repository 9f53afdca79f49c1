package app.registrars;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import x8.i_2;

/**
 * {@link h} that creates a {@code y8.a_2} from the container's {@link i_2}.
 */
public final class StorageComponentFactory implements ComponentFactory {
    public static final StorageComponentFactory INSTANCE = new StorageComponentFactory();

    @Override
    public final Object a(ComponentContainer componentContainer) {
        // Each call builds a new y8.a_2 around the container's i_2.
        return new y8.a_2((i_2) componentContainer.a(i_2.class));
    }
}
