/*
 * Stand-in for Firebase Authentication (com.google.firebase.auth), a sign-in service that is not
 * rebuilt here.  Phone verification: no SMS service is behind it, so a verification
 * fails (onVerificationFailed with FirebaseNetworkException).
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseNetworkException;

public class PhoneAuthProvider {
    public static final String PROVIDER_ID = "phone";

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        if (options.callbacks == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> options.callbacks.onVerificationFailed(
                new FirebaseNetworkException("phone verification service not reachable")));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public void onCodeAutoRetrievalTimeOut(String verificationId) {
        }
    }
}
