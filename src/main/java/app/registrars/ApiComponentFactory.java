package app.registrars;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * {@link h} that returns a {@code x8.a_2}.
 */
public final class ApiComponentFactory implements ComponentFactory {
    public static final ApiComponentFactory INSTANCE = new ApiComponentFactory();

    @Override
    public final Object a(ComponentContainer componentContainer) {
        // Takes nothing from the container. The value comes from x8.a_2.a().
        return x8.a_2.a();
    }
}
