package app.registrars;

import g6.e_2;
import g6.h;

/**
 * {@link h} that returns a {@code x8.a_2}.
 */
public final class ApiComponentFactory implements h {
    public static final ApiComponentFactory INSTANCE = new ApiComponentFactory();

    @Override
    public final Object a(e_2 componentContainer) {
        // Takes nothing from the container. The value comes from x8.a_2.a().
        return x8.a_2.a();
    }
}
