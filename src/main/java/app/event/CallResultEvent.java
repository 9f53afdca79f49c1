/*
 * Carries an int result code and a success flag for a call outcome, both set at construction.
 */
package app.event;

public class CallResultEvent {

    public int code;
    public boolean success;

    public CallResultEvent(int code, boolean success) {
        this.code = code;
        this.success = success;
    }

    public int getCode() {
        return code;
    }

    public boolean isSuccess() {
        return success;
    }
}
