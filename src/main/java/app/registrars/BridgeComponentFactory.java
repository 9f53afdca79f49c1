package app.registrars;

import g6.e_2;
import g6.h;

/**
 * {@link h} that produces a {@code x8.b_2}.
 */
public final class BridgeComponentFactory implements h {
    public static final BridgeComponentFactory INSTANCE = new BridgeComponentFactory();

    @Override
    public final Object a(e_2 componentContainer) {
        // Requires x8.a_2 to be registered, as ApiComponentFactory provides.
        return new x8.b_2((x8.a_2) componentContainer.a(x8.a_2.class));
    }
}
