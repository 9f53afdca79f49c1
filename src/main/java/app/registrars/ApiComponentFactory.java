package app.registrars;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * {@link ComponentFactory} that returns a {@code Cleaner}.
 */
public final class ApiComponentFactory implements ComponentFactory {
    public static final ApiComponentFactory INSTANCE = new ApiComponentFactory();

    @Override
    public final Object create(ComponentContainer componentContainer) {
        // Takes nothing from the container. The value comes from Cleaner.create().
        return com.google.mlkit.common.sdkinternal.Cleaner.create();
    }
}
