package app.registrars;

import g6.e_2;
import g6.h;

import x8.j_2;

/**
 * {@link h} that creates a {@link j_2}.
 */
public final class SessionComponentFactory implements h {
    public static final SessionComponentFactory INSTANCE = new SessionComponentFactory();

    @Override
    public final Object a(e_2 componentContainer) {
        // Takes no dependencies, and each call returns a new j_2.
        return new j_2();
    }
}
