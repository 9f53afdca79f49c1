/*
 * Stand-in for ML Kit language identification (com.google.mlkit.nl.languageid), which the registry
 * does not serve (its model is native code).  Identifies the language of a text.
 */
package com.google.mlkit.nl.languageid;

import com.google.android.gms.tasks.Task;

import java.io.Closeable;
import java.util.List;

public interface LanguageIdentifier extends Closeable {
    String UNDETERMINED_LANGUAGE_TAG = "und";

    Task<String> identifyLanguage(String text);

    Task<List<IdentifiedLanguage>> identifyPossibleLanguages(String text);

    @Override
    void close();
}
