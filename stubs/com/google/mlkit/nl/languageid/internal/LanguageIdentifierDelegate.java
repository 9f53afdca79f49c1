/*
 * Stand-in for ML Kit language identification (com.google.mlkit.nl.languageid), which the registry
 * does not serve (its model is native code).  The engine behind a LanguageIdentifier.
 */
package com.google.mlkit.nl.languageid.internal;

import com.google.mlkit.nl.languageid.IdentifiedLanguage;

import java.util.List;

public interface LanguageIdentifierDelegate {
    void init();

    List<IdentifiedLanguage> identifyPossibleLanguages(String text, float threshold);

    void release();
}
