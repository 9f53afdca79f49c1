package error;

/**
 * A request that the server answered with a failure: the result code it gave (0 when it gave
 * none) and its reason text.
 */
public class ApiException extends RuntimeException {

    public final int code;

    public ApiException() {
        this(0, null);
    }

    public ApiException(String reason) {
        this(0, reason);
    }

    public ApiException(int code) {
        this(code, null);
    }

    public ApiException(int code, String reason) {
        super(reason != null ? reason : "result " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
