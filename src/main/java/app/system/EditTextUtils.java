package app.system;

/** Text helpers for input fields. */
public abstract class EditTextUtils {

    /** The field's text without leading and trailing whitespace; "" for no text. */
    public static String getTrimmedText(CharSequence text) {
        return text == null ? "" : text.toString().trim();
    }
}
