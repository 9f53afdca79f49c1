/*
 * Carries one token string, set at construction.
 */
package app.event;

public class TokenEvent {
    public String token;

    public TokenEvent(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
