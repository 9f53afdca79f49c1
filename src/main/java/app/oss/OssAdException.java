/*
 * Exception carrying an error message and optionally a numeric code, through ErrorCodeException's
 * constructors.
 */
package app.oss;

import app.errors.ErrorCodeException;

public final class OssAdException extends ErrorCodeException {

    public OssAdException(String error) {
        super(error);
    }

    public OssAdException(int code, String error) {
        super(code, error);
    }
}
