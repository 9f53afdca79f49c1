/*
 * Starts Firebase phone-number verification as an RxJava create task and reports the outcome
 * through FirebasePhoneAuth's shared session. On an auto-completed verification it marks the
 * session completed with the SMS code, posts the session on the EventBus, emits true and, 1.5
 * seconds later, posts an AutoSmsCodeVerifiedEvent. When a code is sent it starts a fresh session
 * holding the verification id and emits true. A failure becomes an ErrorCodeException carrying the
 * Firebase message.
 */
package app.phoneauth;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;

import account.EventBus;
import account.ContextArgTask;

import app.errors.ErrorCodeException;

import app.event.FirebaseVerificationEvent;

import app.sms.AutoSmsCodeVerifiedEvent;
import app.sms.SmsVerifier;

import app.system.MtcDelegate;

import app.util2.LogUtil;

import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.core.ObservableEmitter;

import com.google.firebase.FirebaseException;

public class PhoneCodeRequest extends ContextArgTask {

    /**
     * The third argument is typed Void, so null is the only value it can take.
     */
    public PhoneCodeRequest(Context first, String second, Void thrid) {
        super(first, second, thrid);
    }

    @Override
    public void subscribe(ObservableEmitter emitter) {
        // Clears any earlier session first, so a failed request leaves no stale verification id
        // for verifyCode to use.
        FirebasePhoneAuth.setSession(null);
        PhoneAuthProvider.verifyPhoneNumber(PhoneAuthOptions.newBuilder(FirebaseAuth.getInstance())
                .setPhoneNumber((String) getFirst())
                .setTimeout(SmsVerifier.RESEND_INTERVAL_MILLIS, TimeUnit.MILLISECONDS)
                .setActivity(((Activity) getContext()))
                .setCallbacks(new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(@NonNull PhoneAuthCredential credential) {
                        LogUtil.debug("FirebasePhoneAuth", "request ok, onVerificationCompleted");
                        // Completion can arrive with no earlier onCodeSent, so a session is
                        // created if needed; an existing one keeps its verification id and gains
                        // the completed flag and code.
                        if (FirebasePhoneAuth.getSession() == null) {
                            FirebasePhoneAuth.setSession(new FirebaseVerificationEvent());
                        }
                        FirebasePhoneAuth.getSession().setCompleted(true);
                        FirebasePhoneAuth.getSession().setSmsCode(credential.getSmsCode());
                        EventBus.INSTANCE.post(FirebasePhoneAuth.getSession());
                        // If both this callback and onCodeSent fire, the later onNext and
                        // onComplete land on an already completed emitter and RxJava ignores them.
                        emitter.onNext(true);
                        emitter.onComplete();
                        // autoVerify runs 1500 ms later on the main handler, after the emitter has
                        // already completed.
                        MtcDelegate.mainHandler.postDelayed(() -> autoVerify(credential), 1500);
                    }

                    @Override
                    public void onVerificationFailed(@NonNull FirebaseException e) {
                        LogUtil.errorWithThrowable("FirebasePhoneAuth", "request fail", e);
                        if (!emitter.isDisposed()) {
                            emitter.onError(new ErrorCodeException(e.getMessage()));
                        }
                    }

                    @Override
                    public void onCodeSent(@NonNull String verificationId,
                                           @NonNull PhoneAuthProvider.ForceResendingToken token) {
                        LogUtil.debug("FirebasePhoneAuth", "request ok, onCodeSent");
                        // Replaces the session outright, so any completed flag or code from an
                        // earlier callback is dropped.
                        FirebasePhoneAuth.setSession(new FirebaseVerificationEvent());
                        FirebasePhoneAuth.getSession().setVerificationId(verificationId);
                        emitter.onNext(true);
                        emitter.onComplete();
                    }

                    private void autoVerify(PhoneAuthCredential credential) {
                        // The event carries the phone number from getFirst, the value 0 and the
                        // auto-retrieved SMS code.
                        EventBus.INSTANCE.post(
                                new AutoSmsCodeVerifiedEvent(
                                        (String) getFirst(), 0, credential.getSmsCode()));
                    }
                }).build());
    }

}
