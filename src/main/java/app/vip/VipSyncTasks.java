/*
 * Syncs VIP and second-phone state from the server into the local profile, and reads due values
 * from several profile types. The fetch methods call the API and store the response in
 * JTProfileManager or the per-tier state holders as a side effect. They turn any error into a
 * single false, so callers never see a failure. applyVipInfos routes each VIP entry to its tier's
 * store, gated by the current store channel mode. confirmDialog asks the user to confirm a plan.
 */
package app.vip;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.ConfirmDialog;
import app.profile.ProfileHelper;
import app.res.AppStrings;
import app.util2.StoreChannel;

import com.zenrimex.cyvabex.DeviceInfoKt;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.http.ApiClientHelper;
import com.zenrimex.cyvabex.http.model.GetVipInfosResponse;
import com.zenrimex.cyvabex.http.model.SecondPhoneResponse;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.zenrimex.cyvabex.purchase.VipType;

import java.util.List;

import app.kids.UserTypeUtils;

import io.reactivex.rxjava3.core.Observable;

public abstract class VipSyncTasks {
    /**
     * Each getter below checks ServerFriend, Person and JTProfileManager in that order. It returns
     * 0, or an empty string, for anything else, null included, since instanceof is false for null.
     * This one returns the family due value.
     */
    public static long getUserId(Object profileLike) {
        if (profileLike instanceof ServerFriend) {
            return ((ServerFriend) profileLike).getFamilyDue();
        }
        if (profileLike instanceof Person) {
            return ((Person) profileLike).getFamilyDue();
        }
        if (profileLike instanceof JTProfileManager) {
            return ((JTProfileManager) profileLike).getFamilyDue();
        }
        return 0L;
    }

    /**
     * Reads a different member per type: kids premium due, getWeight, or kids VIP due.
     */
    public static long getOwnerId(Object profileLike) {
        if (profileLike instanceof ServerFriend) {
            return ((ServerFriend) profileLike).getKidsPremiumDue();
        }
        if (profileLike instanceof Person) {
            return ((Person) profileLike).getWeight();
        }
        if (profileLike instanceof JTProfileManager) {
            return ((JTProfileManager) profileLike).getKidsVipDue();
        }
        return 0L;
    }

    public static String getDisplayName(Object profileLike) {
        if (profileLike instanceof ServerFriend) {
            return ((ServerFriend) profileLike).getPackageName();
        }
        if (profileLike instanceof Person) {
            return ((Person) profileLike).getPackageName();
        }
        // For JTProfileManager the package name comes from the device info rather than from the
        // object.
        return profileLike instanceof JTProfileManager ? DeviceInfoKt.getPackageName() : "";
    }

    public static long getTimestamp(Object profileLike) {
        if (profileLike instanceof ServerFriend) {
            return ((ServerFriend) profileLike).getPremiumDue();
        }
        if (profileLike instanceof Person) {
            return ((Person) profileLike).getPremiumDue();
        }
        if (profileLike instanceof JTProfileManager) {
            return ((JTProfileManager) profileLike).getPremiumDue();
        }
        return 0L;
    }

    public static Observable<Boolean> fetchSecondPhone() {
        // doOnNext stores the response before map turns it into true. onErrorReturnItem replaces
        // an error raised anywhere upstream, the store step included, with one false and then
        // completes.
        return ApiClientHelper.Companion.getApiService().getSecondPhone()
                .doOnNext(VipSyncTasks::applySecondPhone)
                .map(VipSyncTasks::alwaysTrue)
                .onErrorReturnItem(false);
    }

    public static Observable<Boolean> fetchVipInfos() {
        return ApiClientHelper.Companion.getApiService().getVipInfos(null)
                .doOnNext(VipSyncTasks::applyVipInfos)
                .map(VipSyncTasks::alwaysTrueOf)
                .onErrorReturnItem(false);
    }

    /**
     * After a login: the VIP infos and the second-phone lists, both fetched; emits true once both
     * are done (neither fails, see above).
     */
    public static Observable<Boolean> syncAfterLogin() {
        return Observable.zip(fetchVipInfos(), fetchSecondPhone(), (vipInfos, secondPhone) -> true);
    }

    public static void applySecondPhone(SecondPhoneResponse.DataBean response) {
        JTProfileManager manager = JTProfileManager.getInstance();
        manager.setOutCallList(response.getOutCallList());
        manager.setSecondPhoneList(response.getSecondPhoneList());
    }

    public static Boolean alwaysTrue(SecondPhoneResponse.DataBean ignored) {
        return true;
    }

    public static void applyVipInfos(List<GetVipInfosResponse.VipInfoBean> vipInfos) {
        // Unknown VIP types are ignored. Education is stored unless in family mode, Premium and
        // Plus only in normal mode, and kids premium and parent out-call only in kids mode. Family
        // is always stored.
        for (GetVipInfosResponse.VipInfoBean vipInfo : vipInfos) {
            if (VipType.Education.getValue().equals(vipInfo.getVipType())) {
                if (!StoreChannel.isFamilyMode()) {
                    EducationVipState.updateState(vipInfo.getExpireTime(), vipInfo.isVip());
                }
            } else if (VipType.Premium.getValue().equals(vipInfo.getVipType())) {
                if (StoreChannel.isNormalMode()) {
                    PremiumVipState.updateState(vipInfo.getExpireTime(), vipInfo.isVip());
                }
            } else if (VipType.KidsPremium.getValue().equals(vipInfo.getVipType())) {
                if (StoreChannel.isKidsMode()) {
                    UserTypeUtils.saveKidsPremiumState(vipInfo.getExpireTime(), vipInfo.isVip());
                }
            } else if (VipType.Plus.getValue().equals(vipInfo.getVipType())) {
                if (StoreChannel.isNormalMode()) {
                    PlusVipState.updateState(vipInfo.getExpireTime(), vipInfo.isVip());
                }
            } else if (VipType.ParentOutCall.getValue().equals(vipInfo.getVipType())) {
                if (StoreChannel.isKidsMode()) {
                    VipPurchaseHelper.saveVipState(vipInfo.getExpireTime(), vipInfo.isVip());
                }
            } else if (VipType.Family.getValue().equals(vipInfo.getVipType())) {
                ProfileHelper.INSTANCE.setVip(vipInfo.getExpireTime(), vipInfo.isVip());
            }
        }
    }

    public static Boolean alwaysTrueOf(List<GetVipInfosResponse.VipInfoBean> ignored) {
        return true;
    }

    public static Observable showRetryDialog(Context context, String planLabel) {
        return confirmDialog(context, planLabel);
    }

    public static Observable confirmDialog(Context context, String planLabel) {
        // The context must be a FragmentActivity or the cast throws ClassCastException. The dialog
        // is built non-cancelable, and the filter passes only true values, so subscribers see only
        // confirmations.
        return new ConfirmDialog.Builder((FragmentActivity) context)
                .setMessage(context.getString(AppStrings.vip_free_tip, planLabel))
                .setConfirmText(context.getString(AppStrings.OK))
                .setCancelText(context.getString(AppStrings.Cancel))
                .setCancelable(false)
                .build()
                .observe()
                .filter(Boolean::booleanValue);
    }
}
