package app.registrars;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * {@link h} that binds {@code w8.a_2} to a provider of {@code v8.a_2}.
 */
public final class ServiceComponentFactory implements ComponentFactory {
    public static final ServiceComponentFactory INSTANCE = new ServiceComponentFactory();

    @Override
    public final Object a(ComponentContainer componentContainer) {
        // Keys the binding by w8.a_2, so SetComponentFactory receives it among its entries.
        return new w8.c_2.a_2(w8.a_2.class, componentContainer.f(v8.a_2.class));
    }
}
