/*
 * Checked exception with constructors for no detail, a message, or a wrapped cause.
 */
package barcode2;

@SuppressWarnings("serial")
public final class EncodeException extends Exception {

    public EncodeException() {
    }

    public EncodeException(String message) {
        super(message);
    }

    public EncodeException(Throwable cause) {
        super(cause);
    }
}
