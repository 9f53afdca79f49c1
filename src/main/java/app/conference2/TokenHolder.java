/*
 * Mutable holder for a single token string.
 */
package app.conference2;

public class TokenHolder {
    public String token;
}
