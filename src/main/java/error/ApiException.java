package error;

import app.errors.ErrorCodeException;

/**
 * A request that the server answered with a failure: the result code it gave (0 when it gave
 * none) and its reason text. It is an ErrorCodeException with the code as its reason, as the
 * request chain's token retry and the screens read every request failure.
 */
public class ApiException extends ErrorCodeException {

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
        super(code, reason != null ? reason : "result " + code);
        this.code = code;
    }
}
