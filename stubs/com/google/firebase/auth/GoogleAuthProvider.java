/*
 * Stand-in for Firebase Authentication (com.google.firebase.auth), a sign-in service that is not
 * rebuilt here.  Makes a credential from a Google ID token.
 */
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static final String PROVIDER_ID = "google.com";

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential() {
            @Override
            public String getProvider() {
                return PROVIDER_ID;
            }

            @Override
            public String getSignInMethod() {
                return PROVIDER_ID;
            }
        };
    }
}
