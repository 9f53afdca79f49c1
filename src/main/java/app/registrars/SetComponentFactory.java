package app.registrars;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import java.util.Set;

/**
 * {@link h} that creates a {@code w8.c_2} from all registered {@code w8.c_2.a_2} entries.
 */
public final class SetComponentFactory implements ComponentFactory {
    public static final SetComponentFactory INSTANCE = new SetComponentFactory();

    @Override
    public final Object a(ComponentContainer componentContainer) {
        // Collects every registered w8.c_2.a_2, so the result spans all bindings.
        Set typeBinding = componentContainer.d(w8.c_2.a_2.class);
        return new w8.c_2(typeBinding);
    }
}
