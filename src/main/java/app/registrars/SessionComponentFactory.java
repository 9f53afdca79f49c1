package app.registrars;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import x8.j_2;

/**
 * {@link h} that creates a {@link j_2}.
 */
public final class SessionComponentFactory implements ComponentFactory {
    public static final SessionComponentFactory INSTANCE = new SessionComponentFactory();

    @Override
    public final Object a(ComponentContainer componentContainer) {
        // Takes no dependencies, and each call returns a new j_2.
        return new j_2();
    }
}
