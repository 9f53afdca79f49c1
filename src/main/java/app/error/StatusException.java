/*
 * A checked exception that pairs a non-empty message with a numeric status code; a null or empty
 * message makes the constructor throw instead.
 */
package app.error;

import com.google.android.gms.common.internal.Preconditions;

public class StatusException extends Exception {
    public final int code;

    public StatusException(String message, int code) {
        super(Preconditions.checkNotEmpty(message, "Provided message must not be empty."));
        this.code = code;
    }

    public StatusException(String message, int code, Throwable cause) {
        super(Preconditions.checkNotEmpty(message, "Provided message must not be empty."), cause);
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
