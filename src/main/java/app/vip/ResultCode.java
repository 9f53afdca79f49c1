/*
 * Wraps an integer result code and maps it to a short label.
 */
package app.vip;

public final class ResultCode {
    public final int code;

    public ResultCode(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }

    /** The code under the name that the purchase-flow callers read. */
    public final int getResultCode() {
        return code;
    }

    public final String describe() {
        // -13 is skip, -12 fail, -1 ok, and every other code, 0 included, reads as cancel.
        if (code == -13) {
            return "skip";
        }

        if (code == -12) {
            return "fail";
        }

        return code == -1 ? "ok" : "cancel";
    }
}
