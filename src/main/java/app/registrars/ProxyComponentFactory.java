package app.registrars;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import x8.i_2;

/**
 * {@link h} that produces a {@code v8.a_2}.
 */
public final class ProxyComponentFactory implements ComponentFactory {
    public static final ProxyComponentFactory INSTANCE = new ProxyComponentFactory();

    @Override
    public final Object a(ComponentContainer componentContainer) {
        // Uses the same i_2 dependency as StorageComponentFactory but builds a v8.a_2.
        return new v8.a_2((i_2) componentContainer.a(i_2.class));
    }
}
