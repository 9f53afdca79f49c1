/*
 * Carries a call status code plus an enabled flag, which is false until the chainable setEnabled
 * sets it.
 */
package app.event;

public class CallStatusEvent {
    public int status;
    public boolean enabled;

    public CallStatusEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public CallStatusEvent setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }
}
