package app.registrars;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import x8.j_2;

/**
 * {@link h} that creates a {@code x8.d_2}.
 */
public final class ClientComponentFactory implements ComponentFactory {
    public static final ClientComponentFactory INSTANCE = new ClientComponentFactory();

    @Override
    public final Object a(ComponentContainer componentContainer) {
        // Hands x8.d_2 a provider of j_2 rather than a resolved instance.
        return new x8.d_2(componentContainer.f(j_2.class));
    }
}
