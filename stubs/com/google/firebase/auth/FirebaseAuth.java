/*
 * Stand-in for Firebase Authentication (com.google.firebase.auth), a sign-in service that is not
 * rebuilt here.  No sign-in service is behind it: nobody is signed in, and each
 * sign-in fails with FirebaseNetworkException.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseNetworkException;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return null;
    }

    public void signOut() {
    }

    private static Task<AuthResult> unreachable() {
        return Tasks.forException(new FirebaseNetworkException("sign-in service not reachable"));
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return unreachable();
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return unreachable();
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        return unreachable();
    }

    public Task<AuthResult> signInAnonymously() {
        return unreachable();
    }
}
