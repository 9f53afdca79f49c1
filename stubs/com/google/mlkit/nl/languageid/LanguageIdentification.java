/*
 * Stand-in for ML Kit language identification (com.google.mlkit.nl.languageid), which the registry
 * does not serve (its model is native code).  Hands out identifiers backed by ThickLanguageIdentifier; the work runs
 * off the main thread.
 */
package com.google.mlkit.nl.languageid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.nl.languageid.bundled.internal.ThickLanguageIdentifier;
import com.google.mlkit.nl.languageid.internal.LanguageIdentifierDelegate;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each client gets its own engine, built with a null context, and the calls of all clients queue
 * on one shared thread.
 */
public final class LanguageIdentification {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private LanguageIdentification() {
    }

    public static LanguageIdentifier getClient() {
        return getClient(new LanguageIdentificationOptions.Builder().build());
    }

    public static LanguageIdentifier getClient(final LanguageIdentificationOptions options) {
        final LanguageIdentifierDelegate delegate = new ThickLanguageIdentifier(null, options);
        delegate.init();
        return new LanguageIdentifier() {
            private float threshold(float byDefault) {
                Float set = options.getConfidenceThreshold();
                return set == null ? byDefault : set;
            }

            @Override
            public Task<String> identifyLanguage(String text) {
                return Tasks.call(EXECUTOR, () -> {
                    List<IdentifiedLanguage> found = delegate.identifyPossibleLanguages(text,
                            threshold(LanguageIdentificationOptions.DEFAULT_CONFIDENCE_THRESHOLD));
                    return found.get(0).getLanguageTag();
                });
            }

            @Override
            public Task<List<IdentifiedLanguage>> identifyPossibleLanguages(String text) {
                return Tasks.call(EXECUTOR, () -> delegate.identifyPossibleLanguages(text,
                        threshold(LanguageIdentificationOptions.IDENTIFY_POSSIBLE_LANGUAGES_DEFAULT_CONFIDENCE_THRESHOLD)));
            }

            @Override
            public void close() {
                // Release is empty here, so calls still succeed after close.
                delegate.release();
            }
        };
    }
}
