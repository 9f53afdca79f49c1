package errors;

/**
 * Ends a stream on purpose: the work was replaced or is no longer wanted, so handlers drop it
 * without reporting a failure.
 */
public class CancelException extends RuntimeException {

    public CancelException(String message) {
        super(message);
    }
}
