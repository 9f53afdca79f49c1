package app.registrars;

import g6.e_2;
import g6.h;

import x8.i_2;

/**
 * {@link h} that creates a {@code y8.a_2} from the container's {@link i_2}.
 */
public final class StorageComponentFactory implements h {
    public static final StorageComponentFactory INSTANCE = new StorageComponentFactory();

    @Override
    public final Object a(e_2 componentContainer) {
        // Each call builds a new y8.a_2 around the container's i_2.
        return new y8.a_2((i_2) componentContainer.a(i_2.class));
    }
}
