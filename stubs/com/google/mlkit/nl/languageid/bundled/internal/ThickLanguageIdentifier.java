/*
 * Stand-in for ML Kit language identification (com.google.mlkit.nl.languageid), which the registry
 * does not serve (its model is native code).  The engine: it tells languages apart by their script (Han, kana,
 * Hangul, Cyrillic, Arabic, Hebrew, Greek, Thai, Devanagari) and, for Latin script, by the share of
 * common words of English, Spanish, French, German, Portuguese and Italian; "und" when it cannot tell.
 */
package com.google.mlkit.nl.languageid.bundled.internal;

import android.content.Context;

import com.google.mlkit.nl.languageid.IdentifiedLanguage;
import com.google.mlkit.nl.languageid.LanguageIdentificationOptions;
import com.google.mlkit.nl.languageid.internal.LanguageIdentifierDelegate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Scores come from counts of letters and listed words rather than a trained model, so a confidence
 * is a letter share or a word-hit share, and Latin text with none of the listed words yields no
 * Latin-script language.
 */
public class ThickLanguageIdentifier implements LanguageIdentifierDelegate {
    public static final String UNDETERMINED_LANGUAGE_TAG = "und";

    private static final Map<String, Set<String>> COMMON_WORDS = new HashMap<>();

    static {
        COMMON_WORDS.put("en", words("the and is are you to of in it that this for with what have not"));
        COMMON_WORDS.put("es", words("el la los las es que de y en un una por para con no como"));
        COMMON_WORDS.put("fr", words("le la les est et de des un une que pour dans ne pas avec vous"));
        COMMON_WORDS.put("de", words("der die das und ist nicht ein eine ich du zu mit den von sie"));
        COMMON_WORDS.put("pt", words("o a os as e de que um uma para com não em por você é"));
        COMMON_WORDS.put("it", words("il lo la gli le e di che un una per con non sono è ciao"));
    }

    private static Set<String> words(String list) {
        return new HashSet<>(Arrays.asList(list.split(" ")));
    }

    /**
     * Context and options are ignored; the threshold arrives only through each call.
     */
    public ThickLanguageIdentifier(Context context, LanguageIdentificationOptions options) {
    }

    @Override
    public void init() {
    }

    @Override
    public void release() {
    }

    @Override
    public List<IdentifiedLanguage> identifyPossibleLanguages(String text, float threshold) {
        Map<String, Integer> scripts = new HashMap<>();
        int letters = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            if (!Character.isLetter(cp)) {
                continue;
            }
            letters++;
            String tag = scriptTag(Character.UnicodeScript.of(cp));
            scripts.merge(tag, 1, Integer::sum);
        }
        List<IdentifiedLanguage> result = new ArrayList<>();
        if (letters > 0) {
            if (scripts.containsKey("ja")) {
                // kana marks Japanese even among Han characters
                scripts.merge("ja", scripts.getOrDefault("zh", 0), Integer::sum);
                scripts.remove("zh");
            }
            Integer latin = scripts.remove("latin");
            if (latin != null) {
                addLatin(text, latin / (float) letters, result);
            }
            for (Map.Entry<String, Integer> e : scripts.entrySet()) {
                if (!e.getKey().equals("other")) {
                    result.add(new IdentifiedLanguage(e.getKey(), e.getValue() / (float) letters));
                }
            }
        }
        List<IdentifiedLanguage> kept = new ArrayList<>();
        for (IdentifiedLanguage language : result) {
            if (language.getConfidence() >= threshold) {
                kept.add(language);
            }
        }
        kept.sort((a, b) -> Float.compare(b.getConfidence(), a.getConfidence()));
        if (kept.isEmpty()) {
            kept.add(new IdentifiedLanguage(UNDETERMINED_LANGUAGE_TAG, 1.0f));
        }
        return kept;
    }

    private static void addLatin(String text, float share, List<IdentifiedLanguage> out) {
        String[] tokens = text.toLowerCase(Locale.ROOT).split("[^\\p{L}]+");
        Map<String, Integer> hits = new HashMap<>();
        int total = 0;
        for (String token : tokens) {
            if (token.isEmpty()) {
                continue;
            }
            total++;
            for (Map.Entry<String, Set<String>> e : COMMON_WORDS.entrySet()) {
                if (e.getValue().contains(token)) {
                    hits.merge(e.getKey(), 1, Integer::sum);
                }
            }
        }
        int sum = 0;
        for (int n : hits.values()) {
            sum += n;
        }
        if (total == 0 || sum == 0) {
            return;
        }
        for (Map.Entry<String, Integer> e : hits.entrySet()) {
            // A word in several lists counts for each: "de" alone gives es, fr and pt each 1 × 1/3
            // ≈ 0.33, below the 0.5 of identifyLanguage, which then gets "und".
            out.add(new IdentifiedLanguage(e.getKey(), share * e.getValue() / (float) sum));
        }
    }

    private static String scriptTag(Character.UnicodeScript script) {
        switch (script) {
            case LATIN:
                return "latin";
            case HAN:
                return "zh";
            case HIRAGANA:
            case KATAKANA:
                return "ja";
            case HANGUL:
                return "ko";
            case CYRILLIC:
                return "ru";
            case ARABIC:
                return "ar";
            case HEBREW:
                return "iw";
            case GREEK:
                return "el";
            case THAI:
                return "th";
            case DEVANAGARI:
                return "hi";
            default:
                return "other";
        }
    }
}
