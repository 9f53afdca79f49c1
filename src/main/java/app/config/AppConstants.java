package app.config;

import kotlin.text.Regex;
import kotlin.text.RegexOption;

public final class AppConstants {

    /** Characters that one line of a form takes. */
    public static final int MAX_INPUT_LENGTH = 16;

    /** The fewest characters that a password takes ("less8" when it has fewer). */
    public static final int LEAST_PASSWORD_LENGTH = 8;

    /** LEAST_PASSWORD_LENGTH under the name that the change-password screen reads. */
    public static final int WEB_PWD_MIN_LENGTH = LEAST_PASSWORD_LENGTH;

    /**
     * The password rules. Each matches a whole password that keeps it, and also matches somewhere
     * in it, so both forms of a check agree.
     */
    public static Regex lengthRule() {
        return new Regex(".{" + LEAST_PASSWORD_LENGTH + ",}", RegexOption.DOT_MATCHES_ALL);
    }

    public static Regex upperCaseRule() {
        return new Regex(".*[A-Z].*", RegexOption.DOT_MATCHES_ALL);
    }

    public static Regex lowerCaseRule() {
        return new Regex(".*[a-z].*", RegexOption.DOT_MATCHES_ALL);
    }

    public static Regex numberRule() {
        return new Regex(".*[0-9].*", RegexOption.DOT_MATCHES_ALL);
    }

    private AppConstants() {
    }
}
