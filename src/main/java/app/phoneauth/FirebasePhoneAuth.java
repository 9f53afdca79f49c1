package app.phoneauth;

import app.errors.ErrorCodeException;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.zenrimex.cyvabex.sms.firebase.FirebaseBean;

import e6.h;

import account.ContextArgTask;
import account.TripleHolder;

import app.event.FirebaseVerificationEvent;

import app.util2.LogUtil;

import qk.l;
import qk.m_2;

/**
 * Holds one verification session at a time in a static field. Each new code request replaces it.
 */
public abstract class FirebasePhoneAuth {
    public static FirebaseVerificationEvent sSession;

    public static FirebaseVerificationEvent getSession() {
        return sSession;
    }

    public static void setSession(FirebaseVerificationEvent session) {
        sSession = session;
    }

    public static FirebaseVerificationEvent currentSession() {
        return sSession;
    }

    /**
     * Logs the phone number, then hands off to PhoneCodeRequest with the activity as the Context.
     */
    public static l requestCode(Activity activity, String phone) {
        return l.v0(new TripleHolder(activity, phone))
                .T(holder -> LogUtil.debug("FirebasePhoneAuth", "request, phone:" + holder.getSecond()))
                .g0(holder -> l.A(new PhoneCodeRequest((Context) holder.getFirst(), (String) holder.getSecond(), null)));
    }

    /**
     * Needs the session to hold a verificationId, which is set when onCodeSent ran for an earlier
     * requestCode. With no session, getSession() returns null and this throws.
     */
    public static l verifyCode(Activity activity, String smsCode) {
        return l.A(
                new ContextArgTask(activity, smsCode) {
                    @Override
                    public void subscribe(m_2 emitter) {
                        LogUtil.debug("FirebasePhoneAuth", "verify");
                        PhoneAuthCredential credential =
                                PhoneAuthProvider.getCredential(
                                        FirebasePhoneAuth.getSession().getVerificationId(),
                                        (String) getSecond());
                        FirebaseAuth.getInstance().signInWithCredential(credential)
                                .addOnCompleteListener((Activity) getFirst(), task -> handleVerifyResult(emitter, task));
                    }

                    private void handleVerifyResult(m_2 emitter, Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // A successful task with no user still counts as a failure, with code
                            // -105.
                            if (task.getResult() == null || task.getResult().B2() == null) {
                                LogUtil.error("FirebasePhoneAuth", "verify fail, FirebaseUser is null");
                                if (!emitter.c()) {
                                    emitter.onError(new ErrorCodeException(-105));
                                }
                            } else {
                                LogUtil.debug("FirebasePhoneAuth", "verify ok, getPhoneNumber:" + task.getResult().B2().M());
                                emitter.b(new FirebaseBean(task.getResult().B2().M()));
                                emitter.onComplete();
                            }
                        } else {
                            // Defaults to -199. Only the invalid-code (2) and session-expired (3)
                            // errors are mapped, and every other code keeps -199.
                            int errorCode = -199;
                            // Only an exception of type h carries an error code to map.
                            if (task.getException() instanceof h) {
                                final String firebaseErrorCode =
                                        ((h) task.getException()).a();
                                LogUtil.error("FirebasePhoneAuth", "verify fail, errorCode:" + firebaseErrorCode);

                                if (firebaseErrorCode.equals("ERROR_INVALID_VERIFICATION_CODE")) {
                                    errorCode = 2;
                                }

                                if (firebaseErrorCode.equals("ERROR_SESSION_EXPIRED")) {
                                    errorCode = 3;
                                }
                            }
                            if (!emitter.c()) {
                                emitter.onError(new ErrorCodeException(errorCode, task.getException() == null ? "Unknown Error" : task.getException().getMessage()));
                            }
                        }
                    }
                }
        );
    }
}
