/*
 * Binds a third-party social account to the current profile as one RxJava chain built by
 * bindSocialUser. The chain can check the account's status on the server, rejects an id already
 * stored for that provider, and verifies the account. It may also verify the account's email, then
 * writes the id, email, nickname and avatar into the JTProfileManager singleton and emits true.
 * Each step passes the same SocialUserInfo forward, re-attaching it with zipWith after each
 * request. An ErrorCodeException from the status or bound checks ends the stream before any
 * profile field is written.
 */
package account2;

import android.text.TextUtils;

import com.zenrimex.cyvabex.profile.JTProfileManager;

import account.Pair;
import account.UeRequests;

import app.errors.ErrorCodeException;

import app.util2.AccountNameValidator;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import io.reactivex.rxjava3.exceptions.Exceptions;

public abstract class SocialBindFlow {
    /**
     * Status 1 is the only accepted value. Any other, for example 3, becomes an ErrorCodeException
     * carrying that code, thrown through Exceptions.propagate so it surfaces as the stream's
     * onError.
     */
    public static void checkStatusCode(Integer status) {
        if (status.intValue() != 1) {
            throw Exceptions.propagate(new ErrorCodeException(status.intValue()));
        }
    }

    /**
     * Used as a zip combiner that drops the server result so the stream keeps carrying the user
     * info.
     */
    public static SocialUserInfo keepUserInfo(Integer status,
            SocialUserInfo socialUserInfo) {
        return socialUserInfo;
    }

    /**
     * Reached only after every earlier step has emitted, so the value is fixed at true.
     */
    public static Boolean alwaysTrue(SocialUserInfo socialUserInfo) {
        return true;
    }

    /**
     * When the flag is true, the status request is skipped and the info is emitted as is;
     * otherwise the server status for this provider type and id must equal 1.
     */
    public static ObservableSource bindOrSkip(Pair<SocialUserInfo, Boolean> socialUserInfoIsBindPair) {
        if (socialUserInfoIsBindPair.second()) {
            return Observable.just(socialUserInfoIsBindPair.first());
        }

        return UeRequests.checkAccountStatus(socialUserInfoIsBindPair.first().getMtcUserType(),
                socialUserInfoIsBindPair.first().getId())
                .doOnNext(status -> checkStatusCode(status))
                .zipWith(Observable.just(socialUserInfoIsBindPair.first()),
                        (status, info) -> keepUserInfo(status, info));
    }

    /**
     * Types other than huawei and facebook are compared against the Google slot, the same mapping
     * saveAccountId uses when storing.
     */
    public static void checkNotBound(SocialUserInfo socialUserInfo) {
        boolean bound;
        if ("huawei".equals(socialUserInfo.getMtcUserType())) {
            bound = TextUtils.equals(JTProfileManager.getInstance().getUeHuawei(),
                    socialUserInfo.getId());
        } else if ("facebook".equals(socialUserInfo.getMtcUserType())) {
            bound = TextUtils.equals(JTProfileManager.getInstance().getUeFacebook(),
                    socialUserInfo.getId());
        } else {
            bound = TextUtils.equals(JTProfileManager.getInstance().getUeGoogle(),
                    socialUserInfo.getId());
        }
        if (bound) {
            throw Exceptions.propagate(new ErrorCodeException());
        }
    }

    /**
     * Zip combiner like keepUserInfo, discarding the verification result.
     */
    public static SocialUserInfo keepUserInfoFlag(Boolean aBoolean,
            SocialUserInfo socialUserInfo) {
        return socialUserInfo;
    }

    public static ObservableSource verifyAccount(SocialUserInfo socialUserInfo) {
        return UeRequests.verifyAccount(socialUserInfo.getMtcUserType(), socialUserInfo.getId())
                .zipWith(Observable.just(socialUserInfo),
                        (result, info) -> keepUserInfoFlag(result, info));
    }

    public static SocialUserInfo keepUserInfoOther(Boolean aBoolean,
            SocialUserInfo socialUserInfo) {
        return socialUserInfo;
    }

    public static void saveEmail(SocialUserInfo socialUserInfo) {
        JTProfileManager.getInstance().setUeEmail(socialUserInfo.getEmail());
    }

    /**
     * Runs only for non-email accounts that carry an email while the profile has none. For
     * example, a facebook login with an email and an empty stored email triggers verification of
     * that email, after which it is saved.
     */
    public static ObservableSource verifyEmailIfNeeded(SocialUserInfo socialUserInfo) {
        if (!"email".equals(socialUserInfo.getMtcUserType())
                && !TextUtils.isEmpty(socialUserInfo.getEmail())
                && TextUtils.isEmpty(JTProfileManager.getInstance().getUeEmail())) {
            // A failed email verification does not stop the flow
            return UeRequests.verifyAccount("email", socialUserInfo.getEmail())
                    .zipWith(Observable.just(socialUserInfo),
                            (result, info) -> keepUserInfoOther(result, info))
                    .doOnNext(info -> saveEmail(info))
                    .onErrorReturnItem(socialUserInfo);
        }

        return Observable.just(socialUserInfo);
    }

    /**
     * Because the stored id goes to the same slot checkNotBound reads, binding the same id again
     * is rejected there.
     */
    public static void saveAccountId(SocialUserInfo socialUserInfo) {
        if ("huawei".equals(socialUserInfo.getMtcUserType())) {
            JTProfileManager.getInstance().setUeHuawei(socialUserInfo.getId());
        } else if ("facebook".equals(socialUserInfo.getMtcUserType())) {
            JTProfileManager.getInstance().setUeFacebook(socialUserInfo.getId());
        } else {
            JTProfileManager.getInstance().setUeGoogle(socialUserInfo.getId());
        }
    }

    /**
     * The helpers return raw ObservableSource, so each later step casts the item back to
     * SocialUserInfo.
     */
    public static Observable<Boolean> bindSocialUser(SocialUserInfo socialUserInfo, boolean merge) {
        return Observable.just(new Pair<>(socialUserInfo, merge))
                .flatMap(pair -> bindOrSkip(pair))
                .doOnNext(info -> checkNotBound((SocialUserInfo) info))
                .flatMap(info -> verifyAccount((SocialUserInfo) info))
                .flatMap(info -> verifyEmailIfNeeded((SocialUserInfo) info))
                .doOnNext(info -> saveAccountId((SocialUserInfo) info))
                .doOnNext(info -> saveProfileFields((SocialUserInfo) info))
                .map(info -> alwaysTrue((SocialUserInfo) info));
    }

    /**
     * Fills only fields the profile lacks and never overwrites existing values. The nickname is
     * taken from a non-empty social name that passes both the banned-word and reserved-word
     * checks. The avatar URL is copied when non-empty.
     */
    public static void saveProfileFields(SocialUserInfo socialUserInfo) {
        JTProfileManager manager = JTProfileManager.getInstance();
        if (TextUtils.isEmpty(manager.getNickName())) {
            if (!TextUtils.isEmpty(socialUserInfo.getName())) {
                AccountNameValidator validator = new AccountNameValidator();
                if (!validator.containsBannedWord(socialUserInfo.getName())) {
                    if (!validator.containsReservedWord(socialUserInfo.getName())) {
                        manager.setNickName(socialUserInfo.getName());
                    }
                }
            }
        }

        if (TextUtils.isEmpty(manager.getHdAvatarUrl())) {
            if (!TextUtils.isEmpty(socialUserInfo.getUrl())) {
                manager.setHdAvatarUrl(socialUserInfo.getUrl());
            }
        }
    }
}
