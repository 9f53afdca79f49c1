/*
 * Runtime exception carrying an int reason code, where -199 means no specific reason. The
 * constructors all end in the (reason, message) one. getMessage falls back from the stored message
 * to the reason number and then to a fixed text, while describe maps known negative codes to short
 * names.
 */
package app.errors;

import android.text.TextUtils;

import java.util.Objects;

public class ErrorCodeException extends RuntimeException {

    public final int reason;

    /**
     * Known codes from -121 to -102 get fixed names; any other code returns the message, or
     * "unknown" when it is null or empty.
     */
    public static String describe(int reason, String message) {
        switch(reason) {
            case -121:
                return "paramError";

            case -116:
                return "notSupport";

            case -115:
                return "fakeUser";

            case -114:
                return "reasonNot1";

            case -108:
                return "json";

            case -103:
                return "failNotification";

            case -102:
                return "invokeFail";
        }

        return TextUtils.isEmpty(message) ? "unknown" : message;
    }

    public int getReason() {
        return reason;
    }

    /** The reason, under the name that the sign-in screens read. */
    public int getCode() {
        return reason;
    }

    public ErrorCodeException() {
        this(-199);
    }

    public ErrorCodeException(int reason) {
        this(reason, null);
    }

    public ErrorCodeException(String message) {
        this(-199, message);
    }

    public ErrorCodeException(Throwable cause) {
        // Keeps only the cause's message with reason -199; the cause itself is not stored.
        this(cause.getMessage());
    }

    public ErrorCodeException(int reason, String message) {
        super(message);
        this.reason = reason;
    }

    @Override
    public String getMessage() {
        String message = super.getMessage();
        if (!TextUtils.isEmpty(message)) {
            return Objects.requireNonNull(message);
        }

        // With no message, a real reason such as -108 is returned as "-108".
        if (reason != -199) {
            return String.valueOf(reason);
        }

        return "no detail message";
    }

    @Override
    public String toString() {
        String name = getClass().getName();
        // Reads the raw message, so the fallback texts from getMessage never appear here.
        String message = super.getMessage();

        if (TextUtils.isEmpty(message)) {
            return name + ": reason=" + reason;
        }

        return name + ": reason=" + reason + ", message=" + message;
    }
}
