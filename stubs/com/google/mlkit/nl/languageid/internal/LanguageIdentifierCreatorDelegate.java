/*
 * Stand-in for ML Kit language identification (com.google.mlkit.nl.languageid), which the registry
 * does not serve (its model is native code).  Makes an engine; the one with the highest priority is used.
 */
package com.google.mlkit.nl.languageid.internal;

import android.content.Context;

import com.google.mlkit.nl.languageid.LanguageIdentificationOptions;

public interface LanguageIdentifierCreatorDelegate {
    LanguageIdentifierDelegate create(Context context, LanguageIdentificationOptions options);

    int getPriority();
}
