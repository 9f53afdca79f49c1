/*
 * Stand-in for ML Kit language identification (com.google.mlkit.nl.languageid), which the registry
 * does not serve (its model is native code).  A language tag with the confidence in it.
 */
package com.google.mlkit.nl.languageid;

public final class IdentifiedLanguage {
    private final String languageTag;
    private final float confidence;

    public IdentifiedLanguage(String languageTag, float confidence) {
        this.languageTag = languageTag;
        this.confidence = confidence;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    public float getConfidence() {
        return confidence;
    }
}
