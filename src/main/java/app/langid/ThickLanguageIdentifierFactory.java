/*
 * Builds an ML Kit bundled ThickLanguageIdentifier from a Context and options through b, and
 * returns the constant 100 from a.
 */
package app.langid;

import android.content.Context;

import com.google.mlkit.nl.languageid.bundled.internal.ThickLanguageIdentifier;

public class ThickLanguageIdentifierFactory implements b9.a_2 {

    @Override
    public final b9.b_2 b(Context context, z8.b_2 options) {
        return new ThickLanguageIdentifier(context, options);
    }

    @Override
    public final int a() {
        return 100;
    }
}
