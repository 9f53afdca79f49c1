package app.registrars;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * {@link h} that produces a {@code x8.b_2}.
 */
public final class BridgeComponentFactory implements ComponentFactory {
    public static final BridgeComponentFactory INSTANCE = new BridgeComponentFactory();

    @Override
    public final Object a(ComponentContainer componentContainer) {
        // Requires x8.a_2 to be registered, as ApiComponentFactory provides.
        return new x8.b_2((x8.a_2) componentContainer.a(x8.a_2.class));
    }
}
