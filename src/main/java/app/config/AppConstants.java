package app.config;

public final class AppConstants {

    /** Characters that one line of a form takes. */
    public static final int MAX_INPUT_LENGTH = 16;

    private AppConstants() {
    }
}
