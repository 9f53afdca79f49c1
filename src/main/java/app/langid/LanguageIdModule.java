/*
 * Firebase component factory whose create returns a new ThickLanguageIdentifierFactory on each
 * call; INSTANCE is one shared factory.
 */
package app.langid;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

public final class LanguageIdModule implements ComponentFactory {

    public static final LanguageIdModule INSTANCE = new LanguageIdModule();

    @Override
    public final Object create(ComponentContainer container) {
        return new ThickLanguageIdentifierFactory();
    }
}
