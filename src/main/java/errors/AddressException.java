package errors;

/**
 * No address could be found for a location.
 */
public class AddressException extends RuntimeException {

    public AddressException(String message) {
        super(message);
    }
}
