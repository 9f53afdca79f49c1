package app.registrars;

import g6.e_2;
import g6.h;

import java.util.Set;

/**
 * {@link h} that creates a {@code w8.c_2} from all registered {@code w8.c_2.a_2} entries.
 */
public final class SetComponentFactory implements h {
    public static final SetComponentFactory INSTANCE = new SetComponentFactory();

    @Override
    public final Object a(e_2 componentContainer) {
        // Collects every registered w8.c_2.a_2, so the result spans all bindings.
        Set typeBinding = componentContainer.d(w8.c_2.a_2.class);
        return new w8.c_2(typeBinding);
    }
}
