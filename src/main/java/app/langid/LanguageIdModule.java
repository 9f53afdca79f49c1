package app.langid;

import g6.e_2;
import g6.h;

public final class LanguageIdModule implements h {

    /**
     * Shared instance. The class keeps no state, so one instance is enough.
     */
    public static final LanguageIdModule INSTANCE = new LanguageIdModule();

    @Override
    public final Object a(e_2 container) {
        return new ThickLanguageIdentifierFactory();
    }
}
