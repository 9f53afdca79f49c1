/*
 * Syncs the account's linked identities from the server into local storage, then adds missing
 * bindings, as one RxJava chain built in loadBindings. The relation list is parsed and copied into
 * MtcUeDb and JTProfileManager, and its amazonUserId entries are passed on. On an Amazon store
 * build, the billing user id is then bound unless it is empty or already in that list. Finally, a
 * random UUID is bound when the profile holds none, which relies on applyUserIds having stored the
 * uuid first.
 */
package com.zenrimex.cyvabex;

import android.text.TextUtils;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.zenrimex.cyvabex.model.CountryManager;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcProfDb;
import com.cyvabex.cloud.lemon.MtcUeDb;

import kotlin.Unit;

import account.AccountLoginFlows;
import account.UeRequests;

import app.errors.ErrorCodeException;

import app.util2.MtcUserUtils;
import app.util2.StoreChannel;

import billing.BillingService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableSource;

import io.reactivex.rxjava3.exceptions.Exceptions;

import com.zenrimex.cyvabex.purchase.PurchaseManager;

public abstract class AccountBinder {

    /**
     * Any error not caught by a later step, such as an empty relation list, ends the chain with
     * false. The Amazon and UUID steps turn their own failures into false, so a failed Amazon bind
     * still lets the UUID step run.
     */
    public static Observable loadBindings() {
        return UeRequests.getAllRelations()
                .map(result -> parseJsonArray(result))
                .map(relationArray -> applyUserIds(relationArray))
                .flatMap(amazonIds -> bindIfSubscribed(amazonIds))
                .flatMap(bound -> bindRandomUuid((Boolean) bound))
                .onErrorReturnItem(false);
    }

    public static JSONArray parseJsonArray(String result) throws JSONException {
        JSONArray relationArray = new JSONArray(result);
        // An empty array is rethrown as an error through Exceptions.propagate, so applyUserIds
        // never runs on it; running it would set every stored id to an empty string.
        if (relationArray.length() <= 0) {
            throw Exceptions.propagate(new ErrorCodeException("notify error"));
        }
        return relationArray;
    }

    /**
     * Returns only the amazonUserId values, in server order; every other type updates local state
     * as a side effect. A repeated type keeps its last value, an absent type stays an empty string
     * (so its stored value is cleared), and types not in the switch are ignored.
     */
    public static List applyUserIds(JSONArray relationArray) throws JSONException {
        boolean saveProv = false;
        String userId = "";
        String phone = "";
        String phoneCountryCode = "";
        String fbId = "";
        String googleId = "";
        String parentPhone = "";
        String email = "";
        String huaweiId = "";
        String uuid = "";
        String familyId = "";
        List amazonIds = new ArrayList();

        for (int i = 0; i < relationArray.length(); i++) {
            JSONObject relationObject = relationArray.getJSONObject(i);
            String idType = relationObject.optString("MtcUeIdTypeKey");
            String id = relationObject.optString("MtcUeIdKey");
            switch (idType) {
                case "amazonUserId":
                    amazonIds.add(id);
                    break;
                case "username":
                    userId = id;
                    break;
                case "phone":
                    phone = id;
                    phoneCountryCode = CountryManager.getCountryCodeOfNumber(phone);
                    break;
                case "facebook":
                    fbId = id;
                    break;
                case "google":
                    googleId = id;
                    break;
                case "email":
                    email = id;
                    break;
                case "huawei":
                    huaweiId = id;
                    break;
                case "uuid":
                    uuid = id;
                    break;
                case "familyId":
                    familyId = id;
                    break;
                case "parentPhone":
                    parentPhone = MtcUserUtils.getIdBeforeHash(id);
                    break;
            }
        }
        // The id type the account logged in with is never overwritten in MtcUeDb, though
        // JTProfileManager still receives every value. For example, with idType "phone" the stored
        // phone and country code stay as they are, while a changed email is written and sets
        // saveProv.
        String idType = MtcUeDb.Mtc_UeDbGetIdTypeX();
        if (!USERNAME.equals(idType) &&
                !TextUtils.equals(MtcUeDb.Mtc_UeDbGetUserName(), userId)) {
            MtcUeDb.Mtc_UeDbSetUserName(userId);
            saveProv = true;
        }
        JTProfileManager.getInstance().setCyvabexId(userId);
        if (!PHONE.equals(idType)) {
            if (!TextUtils.equals(MtcUeDb.Mtc_UeDbGetPhone(), phone)) {
                MtcUeDb.Mtc_UeDbSetPhone(phone);
                saveProv = true;
            }
            if (!TextUtils.equals(MtcUeDb.Mtc_UeDbGetAuthCountryCode(), phoneCountryCode)) {
                MtcUeDb.Mtc_UeDbSetAuthCountryCode(phoneCountryCode);
                MtcProfDb.Mtc_ProfDbSetCountryCode(phoneCountryCode);
                saveProv = true;
            }
        }
        JTProfileManager.getInstance().setPhone(phone);
        JTProfileManager.getInstance().setUeCountryCode(phoneCountryCode);
        JTProfileManager.getInstance().setParentPhone(parentPhone);
        if (!FACEBOOK.equals(idType) &&
                !TextUtils.equals(MtcUeDb.Mtc_UeDbGetFacebook(), fbId)) {
            MtcUeDb.Mtc_UeDbSetFacebook(fbId);
            saveProv = true;
        }
        JTProfileManager.getInstance().setUeFacebook(fbId);
        if (!GOOGLE.equals(idType) &&
                !TextUtils.equals(MtcUeDb.Mtc_UeDbGetGoogle(), googleId)) {
            MtcUeDb.Mtc_UeDbSetGoogle(googleId);
            saveProv = true;
        }
        JTProfileManager.getInstance().setUeGoogle(googleId);
        if (!EMAIL.equals(idType) &&
                !TextUtils.equals(MtcUeDb.Mtc_UeDbGetEmail(), email)) {
            MtcUeDb.Mtc_UeDbSetEmail(email);
            saveProv = true;
        }
        JTProfileManager.getInstance().setUeEmail(email);
        if (!HUAWEI.equals(idType) &&
                !TextUtils.equals(MtcUeDb.Mtc_UeDbGetHuawei(), huaweiId)) {
            MtcUeDb.Mtc_UeDbSetHuawei(huaweiId);
            saveProv = true;
        }
        JTProfileManager.getInstance().setUeHuawei(huaweiId);
        JTProfileManager.getInstance().setUuid(uuid);
        JTProfileManager.getInstance().setFamilyId(familyId);
        // Provision is saved once, and only if at least one MtcUeDb field changed.
        if (saveProv) {
            MtcProf.Mtc_ProfSaveProvision();
        }
        return amazonIds;
    }

    /**
     * Compared with MtcUeDb's id type in applyUserIds; each keeps the matching field from being
     * overwritten when it is the login type.
     */
    private static String USERNAME = "username";
    private static String PHONE = "phone";
    private static String FACEBOOK = "facebook";
    private static String GOOGLE = "google";
    private static String EMAIL = "email";
    private static String HUAWEI = "huawei";

    /**
     * Non-Amazon builds, and Amazon builds without a billing service, emit true directly.
     * Otherwise the billing user id is awaited and bound through AccountLoginFlows; an empty or
     * duplicate id, or a failed bind, becomes false.
     */
    public static ObservableSource bindIfSubscribed(List amazonIds) {
        if (!StoreChannel.isAmazon()) {
            return Observable.just(true);
        }
        BillingService billingService = PurchaseManager.getBillingService();
        if (StoreChannel.isAmazon() && billingService != null) {
            return Observable.create(e -> observeBind(billingService, amazonIds, e))
                    .flatMap(userId -> AccountLoginFlows.bindAmazonUserId((String) userId))
                    .onErrorReturnItem(false);
        } else {
            return Observable.just(true);
        }
    }

    /**
     * The incoming result is ignored, so this step runs whatever the Amazon step produced. A fresh
     * UUID is bound only when the profile's uuid is empty, and a failed bind yields false.
     */
    public static ObservableSource bindRandomUuid(Boolean __) {
        String uuid = JTProfileManager.getInstance().getUuid();
        if (TextUtils.isEmpty(uuid)) {
            return AccountLoginFlows.bindUuid(UUID.randomUUID().toString()).onErrorReturnItem(false);
        } else {
            return Observable.just(true);
        }
    }

    /**
     * Each user id the service reports goes to onBillingUserId, which completes or fails this
     * emitter.
     */
    public static void observeBind(final BillingService billingService, List amazonIds, ObservableEmitter e) {
        billingService.connect(
                ProcessLifecycleOwner.get(),
                userId -> onBillingUserId(e, amazonIds, userId)
        );
    }

    // Emits the store's user id unless it is empty or already bound
    public static Unit onBillingUserId(ObservableEmitter e, List amazonIds, String userId) {
        // Errors are sent only while the subscriber is still attached. For example, with amazonIds
        // ["A1"] and userId "A1" the duplicate branch fails, and bindIfSubscribed turns that into
        // false.
        if (TextUtils.isEmpty(userId)) {
            if (!e.isDisposed()) {
                e.onError(new ErrorCodeException("userId is empty"));
            }
        } else if (amazonIds.contains(userId)) {
            if (!e.isDisposed()) {
                e.onError(new ErrorCodeException("duplicate bind userId"));
            }
        } else {
            e.onNext(userId);
            e.onComplete();
        }
        return null;
    }
}
