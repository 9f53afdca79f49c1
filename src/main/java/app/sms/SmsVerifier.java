/*
 * Sends a phone verification code and checks a code the user typed, each through one of two
 * channels: Firebase phone auth (type 0) or the server's Yunpian SMS (type 1). For sending,
 * sendCodeByAuthType asks the server which channel to use, turns the answer into 0 or 1, wraps
 * everything in an AuthRequest and hands it to sendByChannel, which emits that channel type on
 * success. For checking, doSendVerificationCode walks a caller's channel list from the last entry
 * down. dispatchSend tries the channel at a shared counter, normalizeError reduces failures to
 * reason 2 or 3, and RetryOnCode2 lowers the counter and resubscribes on reason 2. The scene keys
 * and the send counter are static and shared by all callers.
 */
package app.sms;

import android.app.Activity;

import account.KeyValuePair;
import account.NetworkTransformers;
import account.TripleHolder;
import account.ValuePair;

import app.analytics.events.AuthEventLogger;
import app.errors.ErrorCodeException;
import app.phoneauth.FirebasePhoneAuth;
import app.util2.StoreChannel;

import com.zenrimex.cyvabex.http.ApiClientHelper;
import com.zenrimex.cyvabex.http.model.AuthCodeTypeResponse;
import com.zenrimex.cyvabex.sms.firebase.FirebaseBean;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import io.reactivex.rxjava3.functions.Function;

public abstract class SmsVerifier {

    /**
     * Sixty seconds in milliseconds, 60000; exposed again below as RESEND_INTERVAL_MILLIS.
     */
    public static final long resendIntervalMillis = TimeUnit.SECONDS.toMillis(60);
    /**
     * Shared by every caller: each requestAuthCodeType call passes the current value and adds one,
     * so the first request sends 0 and the next sends 1. A chain that is retried adds one again.
     */
    public static final AtomicInteger sendCounter = new AtomicInteger();

    public static final String signupScene;
    public static final String loginScene;
    public static final String passwordScene;
    public static final String bindScene;
    public static final String changeScene;
    public static final String passcodeScene;

    static {
        // scene keys get a suffix for the app variant
        String[] scenes = {
            "signup", "login", "password", "bind", "change", "passcode"
        };
        // Each base name gets exactly one of .parent or .phone, then .cn in a custom channel. For
        // example, kids mode in a custom channel turns "login" into "login.parent.cn", and with
        // neither flag it becomes "login.phone".
        for (int i = 0; i < scenes.length; i++) {
            String scene = scenes[i];
            if (StoreChannel.isKidsMode()) {
                scene = scene + ".parent";
            } else {
                scene = scene + ".phone";
            }
            if (StoreChannel.isCustomChannel()) {
                scene = scene + ".cn";
            }
            // Writing back in place keeps the index order that the six assignments below rely on:
            // index 0 is signup and index 5 is passcode.
            scenes[i] = scene;
        }
        // All six must be assigned here before USAGE_BIND_PHONE reads bindScene, so that field has
        // to stay declared after this block, because static initializers run in text order.
        signupScene = scenes[0];
        loginScene = scenes[1];
        passwordScene = scenes[2];
        bindScene = scenes[3];
        changeScene = scenes[4];
        passcodeScene = scenes[5];
    }

    /** The bind scene and the resend interval under the names that the bind-phone screen and the phone code request read. */
    public static final String USAGE_BIND_PHONE = bindScene;
    public static final long RESEND_INTERVAL_MILLIS = resendIntervalMillis;

    /**
     * The items are the channel type that sent the code, 0 for Firebase or 1 for Yunpian.
     */
    public static Observable<Integer> sendVerificationCode(Activity activity, String phone, String scene) {
        return sendCodeByAuthType(activity, phone, scene);
    }

    /**
     * Every step runs on subscription, not during this call. When RetryCounter resubscribes, the
     * chain starts again from just(), so the server is asked for the type again and sendCounter
     * rises once more.
     */
    public static Observable sendCodeByAuthType(Activity activity, String phone, String scene) {
        // ask the server which channel to use, then send the code through it
        return Observable.just(new TripleHolder(activity, phone, scene))
                .flatMap(new Function<TripleHolder, ObservableSource<?>>() {
                    @Override
                    public ObservableSource apply(TripleHolder holder) {
                        return requestAuthCodeType(holder);
                    }
                })
                .map(new KeyValuePair(scene) {
                    @Override
                    public Object apply(Object o) {
                        // The server's answer is cast to String, so the auth-type request must
                        // emit the type name itself. The scene held by this KeyValuePair is not
                        // read here.
                        return toChannelType((String) o);
                    }

                    // Only TYPE_FIREBASE gives 0; any other answer, null included, falls back to
                    // 1, the Yunpian channel.
                    public Integer toChannelType(String type) {
                        if (AuthCodeTypeResponse.TYPE_FIREBASE.equals(type)) {
                            return 0;
                        }
                        return 1;
                    }
                })
                .zipWith(Observable.just(new TripleHolder(activity, phone, scene)),
                        (type, holder) -> createAuthRequest((Integer) type, (TripleHolder) holder))
                .flatMap(new Function<AuthRequest, ObservableSource>() {
                    // zipWith pairs the type with a single fresh TripleHolder of the same
                    // arguments, so at most one AuthRequest is built per attempt.
                    @Override
                    public ObservableSource apply(AuthRequest request) {
                        return sendByChannel(request);
                    }
                })
                .retryWhen(new RetryCounter());
    }

    /**
     * The holder is (activity, phone, scene); the phone and scene go to the server together with
     * the send count taken before it is raised.
     */
    public static ObservableSource requestAuthCodeType(TripleHolder holder) {
        return ApiClientHelper.Companion.getApi().getAuthCodeType((String) holder.getSecond(),
                sendCounter.getAndIncrement(), (String) holder.getThird())
                .compose(NetworkTransformers.ioToMainTransformer());
    }

    public static AuthRequest createAuthRequest(Integer type, TripleHolder holder) {
        return new AuthRequest(type, (Activity) holder.getFirst(), (String) holder.getSecond(),
                (String) holder.getThird());
    }

    /** doSendVerificationCode under the name that the sign-up phone screens call; emits true. */
    @SuppressWarnings("unchecked")
    public static Observable<Boolean> sendWithChannelList(Activity activity, String phone, String code, List channelList) {
        return (Observable<Boolean>) doSendVerificationCode(activity, phone, code, channelList);
    }

    /**
     * Despite its name, this checks an entered code rather than sending one: dispatchSend verifies
     * it against the channel at the counter's index. An empty list fails at once with reason 2 and
     * is never retried, because retryWhen is not reached.
     */
    public static Observable doSendVerificationCode(Activity activity
            , String phone, String code, List channelList) {
        if (channelList.isEmpty()) {
            return Observable.error(new ErrorCodeException(2));
        }

        // index of the channel in use, counted down on each retry
        AtomicInteger counter = new AtomicInteger(channelList.size() - 1);
        // The counter rides inside the emitted holder and is the same object RetryOnCode2
        // decrements, so each resubscription re-emits this holder and dispatchSend reads the new
        // index. For example, with three channels index 2 is tried first, and reason 2 moves to 1,
        // then to 0. A third reason 2 takes the counter to -1 and the error is passed on. Reason 3
        // or an error of another type stops at once.
        return Observable.just(new TripleHolder(activity, new TripleHolder(phone, code, channelList), counter))
                .flatMap(new Function<TripleHolder, ObservableSource<?>>() {
                    @Override
                    public ObservableSource apply(TripleHolder triple) {
                        return dispatchSend(triple);
                    }
                })
                .onErrorResumeNext(new Function() {
                    @Override
                    public Object apply(Object o) {
                        // This runs before retryWhen, so RetryOnCode2 only ever sees reasons 2 or
                        // 3, or an error of another type.
                        return normalizeError((Throwable) o);
                    }
                })
                .retryWhen(new RetryOnCode2(counter));
    }

    /**
     * Emits 0 once Firebase reports the code sent. The request is logged before the call, and
     * success or failure is logged with the scene held by the ValuePair wrappers.
     */
    public static Observable sendViaFirebase(AuthRequest request) {
        return Observable.just(request)
                .doOnNext(req -> logFirebaseRequest(req))
                .flatMap(new Function<AuthRequest, ObservableSource<?>>() {
                    @Override
                    public ObservableSource apply(AuthRequest req) throws Exception {
                        return sendFirebaseCode(req);
                    }
                })
                .doOnNext(new ValuePair(request) {
                    @Override
                    public void accept(Object o) {
                        onCodeSent((Boolean) o);
                    }

                    public void onCodeSent(Boolean b) {
                        AuthEventLogger.logSendCodeSuccess("firebase", ((AuthRequest) getFirst()).getScene());
                    }
                })
                .doOnError(new ValuePair(request) {
                    @Override
                    public void accept(Object o) {
                        onSendFailed((Throwable) o);
                    }

                    public void onSendFailed(Throwable throwable) {
                        AuthEventLogger.logSendCodeError("firebase", throwable.toString(),
                                ((AuthRequest) getFirst()).getScene());
                    }
                })
                .map(new Function<Boolean, Integer>() {
                    @Override
                    public Integer apply(Boolean b) throws Exception {
                        return 0;
                    }
                });
    }

    /**
     * Mirrors sendViaFirebase for the server SMS channel: the server is asked to send a Yunpian
     * code to the phone, and each success item becomes 1.
     */
    public static Observable sendViaYunpian(AuthRequest request) {
        return Observable.just(request)
                .doOnNext(req -> logYunpianRequest(req))
                .flatMap(new Function<AuthRequest, ObservableSource<?>>() {
                    @Override
                    public ObservableSource apply(AuthRequest req) {
                        return requestYunpianCode(req);
                    }
                })
                .doOnNext(new ValuePair(request) {
                    @Override
                    public void accept(Object o) {
                        onCodeSent((Boolean) o);
                    }

                    public void onCodeSent(Boolean b) {
                        AuthEventLogger.logSendCodeSuccess("yunpian", ((AuthRequest) getFirst()).getScene());
                    }
                })
                .doOnError(new ValuePair(request) {
                    @Override
                    public void accept(Object o) {
                        onSendFailed((Throwable) o);
                    }

                    public void onSendFailed(Throwable throwable) {
                        AuthEventLogger.logSendCodeError("yunpian", throwable.toString(),
                                ((AuthRequest) getFirst()).getScene());
                    }
                })
                .map(new Function<Boolean, Integer>() {
                    @Override
                    public Integer apply(Boolean b) {
                        return 1;
                    }
                });
    }

    /**
     * Holds one send attempt: the channel type (0 Firebase, 1 Yunpian), the activity that Firebase
     * needs, the phone, and the scene key used for logging. Its fields are public and can be
     * reassigned.
     */
    public static class AuthRequest {

        public int type;
        public Activity activity;
        public String phone;
        public String scene;

        public AuthRequest(int type, Activity activity, String phone, String scene) {
            this.type = type;
            this.activity = activity;
            this.phone = phone;
            this.scene = scene;
        }

        public Activity getActivity() {
            return activity;
        }

        public String getPhone() {
            return phone;
        }

        public int getType() {
            return type;
        }

        public String getScene() {
            return scene;
        }
    }

    /**
     * Picks the sender by type; any type other than 0 or 1 gives an ErrorCodeException carrying a
     * message. sendCodeByAuthType only ever builds 0 or 1.
     */
    public static Observable sendByChannel(AuthRequest request) {
        if (request.getType() == 0) {
            return sendViaFirebase(request);
        }
        if (request.getType() == 1) {
            return sendViaYunpian(request);
        }
        return Observable.error(new ErrorCodeException("Not implement"));
    }

    /**
     * Reads the send counter without raising it, unlike requestAuthCodeType.
     */
    public static int currentSendCount() {
        return sendCounter.get();
    }

    /**
     * Firebase gets the activity and the phone; the scene is not passed on.
     */
    public static ObservableSource sendFirebaseCode(AuthRequest req) {
        return FirebasePhoneAuth.requestCode(req.getActivity(), req.getPhone());
    }

    public static void logFirebaseRequest(AuthRequest req) {
        AuthEventLogger.logSendCode("firebase", req.getPhone(), req.getScene());
    }

    public static void logYunpianRequest(AuthRequest request) {
        AuthEventLogger.logSendCode("yunpian", request.getPhone(), request.getScene());
    }

    /**
     * Only the phone and the Yunpian type are sent; the scene does not reach this request.
     */
    public static ObservableSource requestYunpianCode(AuthRequest req) {
        return ApiClientHelper.Companion.getApi().sendSMSCode(req.getPhone(), AuthCodeTypeResponse.TYPE_YUNPIAN)
                .compose(NetworkTransformers.ioToMainTransformer());
    }

    /**
     * The triple is (activity, (phone, code, channel list), counter). A channel value of 0 means
     * Firebase; any other value sends the phone and code to the server for checking. On the
     * Firebase path, having no current session fails with reason 2 so the next channel is tried,
     * and an already verified session succeeds without a further check.
     */
    public static ObservableSource dispatchSend(TripleHolder triple) {
        // channel at the current index: 0 is Firebase, anything else is checked by the server
        if (((Integer) ((List) ((TripleHolder) triple.getSecond()).getThird())
                .get(((AtomicInteger) triple.getThird()).get())).intValue() == 0) {
            if (FirebasePhoneAuth.currentSession() == null) {
                return Observable.error(new ErrorCodeException(2));
            } else if (FirebasePhoneAuth.currentSession().isVerified()) {
                return Observable.just(true);
            } else {
                return Observable.just(triple)
                        .doOnNext(item -> logFirebaseVerify(item))
                        .flatMap(new Function<TripleHolder, ObservableSource<FirebaseBean>>() {
                            @Override
                            public ObservableSource apply(TripleHolder triple) {
                                return verifyFirebaseCode(triple);
                            }
                        })
                        .map(new Function<FirebaseBean, Boolean>() {
                            // Any FirebaseBean counts as success; its content is not read.
                            @Override
                            public Boolean apply(FirebaseBean firebaseBean) {
                                return true;
                            }
                        })
                        .doOnNext(verified -> logFirebaseVerified(verified))
                        .doOnError(throwable -> logFirebaseVerifyError(throwable));
            }
        } else {
            return Observable.just(triple)
                    .doOnNext(item -> logYunpianVerify(item))
                    .flatMap(new Function<TripleHolder, ObservableSource<?>>() {
                        @Override
                        public ObservableSource apply(TripleHolder triple) {
                            return verifyYunpianCode(triple);
                        }
                    })
                    .doOnNext(verified -> logYunpianVerified((Boolean) verified))
                    .doOnError(throwable -> logYunpianVerifyError(throwable));
        }
    }

    /**
     * Takes the phone and code from the inner holder; the server's reply must be a Boolean, since
     * logYunpianVerified receives it cast as one.
     */
    public static ObservableSource verifyYunpianCode(TripleHolder triple) {
        return ApiClientHelper.Companion.getApi().verifySMSCode((String) ((TripleHolder) triple.getSecond()).getFirst(),
                AuthCodeTypeResponse.TYPE_YUNPIAN, (String) ((TripleHolder) triple.getSecond()).getSecond())
                .compose(NetworkTransformers.ioToMainTransformer());
    }

    public static void logYunpianVerify(TripleHolder triple) {
        AuthEventLogger.logVerifyCode("yunpian", (String) ((TripleHolder) triple.getSecond()).getFirst(),
                (String) ((TripleHolder) triple.getSecond()).getSecond());
    }

    public static void logYunpianVerified(Boolean aBoolean) {
        AuthEventLogger.logVerifyCodeSuccess("yunpian");
    }

    public static void logYunpianVerifyError(Throwable throwable) {
        AuthEventLogger.logVerifyCodeError("yunpian", throwable.toString());
    }


    /**
     * Passes the activity and the entered code; the phone is not given to this call.
     */
    public static ObservableSource verifyFirebaseCode(TripleHolder triple) {
        return FirebasePhoneAuth.verifyCode((Activity) triple.getFirst(),
                (String) ((TripleHolder) triple.getSecond()).getSecond());
    }

    public static void logFirebaseVerify(TripleHolder triple) {
        AuthEventLogger.logVerifyCode("firebase", (String) ((TripleHolder) triple.getSecond()).getFirst(),
                (String) ((TripleHolder) triple.getSecond()).getSecond());
    }

    public static void logFirebaseVerified(Boolean aBoolean) {
        AuthEventLogger.logVerifyCodeSuccess("firebase");
    }

    public static void logFirebaseVerifyError(Throwable throwable) {
        AuthEventLogger.logVerifyCodeError("firebase", throwable.toString());
    }

    /**
     * An error that is not an ErrorCodeException passes on unchanged. Reasons 2 and 3 are kept, and
     * any other reason becomes 2. Example: reason 5 becomes 2, which moves on
     * to the next channel. Reason 3 ends the retries.
     */
    public static ObservableSource normalizeError(Throwable throwable) {
        // Errors of other types go on unchanged, and RetryOnCode2 then gives up on them.
        if (!(throwable instanceof ErrorCodeException)) {
            return Observable.error(throwable);
        }
        ErrorCodeException e = (ErrorCodeException) throwable;
        int code = e.getReason();
        switch (code) {
            case 2:
            case 3:
                return Observable.error(e);
            // A new exception with reason 2 replaces the original, so the original reason no
            // longer appears downstream.
            default:
                return Observable.error(new ErrorCodeException(2));
        }
    }

}
