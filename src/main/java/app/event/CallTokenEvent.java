/*
 * Carries a call token string together with an int expiry value.
 */
package app.event;

public class CallTokenEvent {
    public String token;
    public int expiry;

    public CallTokenEvent(String token, int expiry) {
        this.token = token;
        this.expiry = expiry;
    }
}
