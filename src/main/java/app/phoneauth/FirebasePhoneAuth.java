/*
 * Coordinates Firebase phone sign-in through one static session of type FirebaseVerificationEvent.
 * requestCode runs a PhoneCodeRequest, whose callbacks store the verification id or auto-completed
 * code in that session. verifyCode then pairs the stored verification id with the user's code,
 * signs in with FirebaseAuth, and emits a FirebaseBean with the signed-in phone number or an
 * ErrorCodeException. Calls must come in that order, since verifyCode reads the session that the
 * request fills in.
 */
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

import com.google.firebase.auth.FirebaseAuthException;

import account.ContextArgTask;
import account.TripleHolder;

import app.event.FirebaseVerificationEvent;

import app.util2.LogUtil;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;

public abstract class FirebasePhoneAuth {
    /**
     * Shared process-wide and replaced by each PhoneCodeRequest; getSession and currentSession
     * both return it unchanged.
     */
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
     * Nothing runs until subscription; the activity is passed as the context and the phone as the
     * second constructor argument, so the request starts when flatMap subscribes to the created
     * Observable.
     */
    public static Observable requestCode(Activity activity, String phone) {
        return Observable.just(new TripleHolder(activity, phone))
                .doOnNext(holder -> LogUtil.debug("FirebasePhoneAuth", "request, phone:" + holder.getSecond()))
                .flatMap(holder -> Observable.create(new PhoneCodeRequest((Context) holder.getFirst(), (String) holder.getSecond(), null)));
    }

    /**
     * The activity and the entered code travel as the task's first and second values, and
     * subscribe reads them back as getFirst and getSecond.
     */
    public static Observable verifyCode(Activity activity, String smsCode) {
        return Observable.create(
                new ContextArgTask(activity, smsCode) {
                    @Override
                    public void subscribe(ObservableEmitter emitter) {
                        LogUtil.debug("FirebasePhoneAuth", "verify");
                        // With no session set, getSession() is null and this line throws; RxJava's
                        // create routes an exception thrown in subscribe to onError.
                        PhoneAuthCredential credential =
                                PhoneAuthProvider.getCredential(
                                        FirebasePhoneAuth.getSession().getVerificationId(),
                                        (String) getSecond());
                        // The listener is registered against the Activity, so Firebase drops it
                        // once that activity stops and the emitter then gets no result.
                        FirebaseAuth.getInstance().signInWithCredential(credential)
                                .addOnCompleteListener((Activity) getFirst(), task -> handleVerifyResult(emitter, task));
                    }

                    private void handleVerifyResult(ObservableEmitter emitter, Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // A successful task with no result or no user is still a failure,
                            // reported with code -105.
                            if (task.getResult() == null || task.getResult().getUser() == null) {
                                LogUtil.error("FirebasePhoneAuth", "verify fail, FirebaseUser is null");
                                if (!emitter.isDisposed()) {
                                    emitter.onError(new ErrorCodeException(-105));
                                }
                            } else {
                                LogUtil.debug("FirebasePhoneAuth", "verify ok, getPhoneNumber:" + task.getResult().getUser().getPhoneNumber());
                                emitter.onNext(new FirebaseBean(task.getResult().getUser().getPhoneNumber()));
                                emitter.onComplete();
                            }
                        } else {
                            // Errors default to -199; only the Firebase codes
                            // ERROR_INVALID_VERIFICATION_CODE and ERROR_SESSION_EXPIRED are
                            // remapped, to 2 and 3.
                            int errorCode = -199;
                            // Only a FirebaseAuthException carries an error code to map.
                            if (task.getException() instanceof FirebaseAuthException) {
                                final String firebaseErrorCode =
                                        ((FirebaseAuthException) task.getException()).getErrorCode();
                                LogUtil.error("FirebasePhoneAuth", "verify fail, errorCode:" + firebaseErrorCode);

                                if (firebaseErrorCode.equals("ERROR_INVALID_VERIFICATION_CODE")) {
                                    errorCode = 2;
                                }

                                if (firebaseErrorCode.equals("ERROR_SESSION_EXPIRED")) {
                                    errorCode = 3;
                                }
                            }
                            if (!emitter.isDisposed()) {
                                // When the task has no exception, the message falls back to
                                // "Unknown Error".
                                emitter.onError(new ErrorCodeException(errorCode, task.getException() == null ? "Unknown Error" : task.getException().getMessage()));
                            }
                        }
                    }
                }
        );
    }
}
