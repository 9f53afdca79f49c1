package text;

/** Tells which script a name is written in. */
public abstract class TextScriptChecker {

    /**
     * True when the text has letters and each of them is of the Latin script; digits, spaces and
     * punctuation are not counted.
     */
    public static boolean isLatin(String text) {
        boolean hasLetter = false;
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            if (Character.isLetter(codePoint)) {
                if (Character.UnicodeScript.of(codePoint) != Character.UnicodeScript.LATIN) {
                    return false;
                }
                hasLetter = true;
            }
            i += Character.charCount(codePoint);
        }
        return hasLetter;
    }
}
