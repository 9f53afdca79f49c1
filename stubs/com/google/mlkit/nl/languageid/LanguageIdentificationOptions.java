/*
 * Stand-in for ML Kit language identification (com.google.mlkit.nl.languageid), which the registry
 * does not serve (its model is native code).  The confidence below which a language is not reported.
 */
package com.google.mlkit.nl.languageid;

public class LanguageIdentificationOptions {
    public static final float DEFAULT_CONFIDENCE_THRESHOLD = 0.5f;
    public static final float IDENTIFY_POSSIBLE_LANGUAGES_DEFAULT_CONFIDENCE_THRESHOLD = 0.01f;

    private final Float confidenceThreshold;

    private LanguageIdentificationOptions(Float confidenceThreshold) {
        this.confidenceThreshold = confidenceThreshold;
    }

    /** Null when none was set: each call then uses its own default. */
    public Float getConfidenceThreshold() {
        return confidenceThreshold;
    }

    public static class Builder {
        private Float confidenceThreshold;

        public Builder setConfidenceThreshold(float threshold) {
            confidenceThreshold = threshold;
            return this;
        }

        public LanguageIdentificationOptions build() {
            return new LanguageIdentificationOptions(confidenceThreshold);
        }
    }
}
