package app.langid;

import android.content.Context;

import com.google.mlkit.nl.languageid.LanguageIdentificationOptions;
import com.google.mlkit.nl.languageid.bundled.internal.ThickLanguageIdentifier;
import com.google.mlkit.nl.languageid.internal.LanguageIdentifierCreatorDelegate;
import com.google.mlkit.nl.languageid.internal.LanguageIdentifierDelegate;

/**
 * Each call to create builds a new ThickLanguageIdentifier from the given context and options. Nothing
 * is cached between calls.
 */
public class ThickLanguageIdentifierFactory implements LanguageIdentifierCreatorDelegate {

    @Override
    public final LanguageIdentifierDelegate create(Context context, LanguageIdentificationOptions options) {
        return new ThickLanguageIdentifier(context, options);
    }

    @Override
    public final int getPriority() {
        return 100;
    }
}
