/*
 * Builds a JSON object of user, device, display and subscription details, and opens the bridge web
 * view with a defendant URL. buildUserInfoJson reads the profile from JTProfileManager, along with
 * locale and channel state, theme and traffic-mode settings and billing state; getCountryCode
 * supplies its country through a fallback chain. Most values are written as strings, but hdPlus is
 * a number, closeAds, isTestMode and the kids-mode flags are booleans, and showRedDot is a nested
 * object, so readers of the JSON must expect mixed types.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import app.kids.UserTypeUtils;

import billing.BillingService;

import com.zenrimex.cyvabex.DeviceInfoKt;
import com.zenrimex.cyvabex.http.model.OutCallBean;
import com.zenrimex.cyvabex.model.CountryManager;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.zenrimex.cyvabex.purchase.PurchaseManager;
import com.zenrimex.cyvabex.purchase.PurchaseUtils;
import com.zenrimex.cyvabex.purchase.VipType;
import com.zenrimex.cyvabex.settings.AdvancedSettingsActivity;
import com.zenrimex.cyvabex.ui.settings.TrafficModeNavFragment;
import com.zenrimex.cyvabex.webview.BaseWebViewActivity;
import com.zenrimex.cyvabex.webview.BridgeWebViewActivity;

import app.system.AppUtils;
import app.system.LocaleUtils;

import app.contact.ContactManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.res.BoolRes;

import app.vip.VipGate;

public abstract class WebUserInfo {
    
    /**
     * Both heights are converted from pixels to dp; the notch height is measured only when the
     * context is an Activity and is 0 otherwise.
     */
    public static JSONObject buildUserInfoJson(Context context) throws JSONException {
        int statusBarHeight = DensityUtils.pxToDp(context, NotchUtils.INSTANCE.getStatusBarHeight(context));
        int notchHeight = context instanceof Activity ? DensityUtils.pxToDp(context, NotchUtils.INSTANCE.getNotchHeight((Activity) context)) : 0;
        JTProfileManager profileManager = JTProfileManager.getInstance();
        JSONObject userInfo = new JSONObject();
        userInfo.put("uid", profileManager.getUserId());
        // Several keys repeat one value under two names: name and nickname here, thumbnailUrl and
        // avatarUrl, and myFamilyDue and familyDue below.
        userInfo.put("name", profileManager.getNickName());
        userInfo.put("nickname", profileManager.getNickName());
        userInfo.put("cyvabexId", profileManager.getCyvabexId());
        userInfo.put("phone", profileManager.getPhone());
        userInfo.put("thumbnailUrl", profileManager.getHdAvatarUrl());
        userInfo.put("avatarUrl", profileManager.getHdAvatarUrl());
        userInfo.put("country", getCountryCode(profileManager, context));
        userInfo.put("deviceCountry", LocaleUtils.getSystemLocale().getCountry());
        userInfo.put("phoneCountry", profileManager.getPhoneCountry());
        userInfo.put("countryCode", profileManager.getUeCountryCode());
        userInfo.put("gender", profileManager.getBasicGender());
        userInfo.put("birthday", String.valueOf(profileManager.getBirthdayMillis()));
        // The notch height wins when non-zero: a 24 dp status bar with a 32 dp notch reports "32",
        // and with no notch it reports "24".
        userInfo.put("statusBarHeight", String.valueOf(notchHeight == 0 ? statusBarHeight : notchHeight));
        userInfo.put("language", LocaleUtils.getAppLocale().toString());
        userInfo.put("deviceLanguage", LocaleUtils.getSystemLocale().toString());
        userInfo.put("os", String.valueOf(SdkVersion.getSdkInt()));
        userInfo.put("version", "android." + DeviceInfoKt.getVersionCode(context));
        userInfo.put("isKids", StoreChannel.isKidsMode() ? "1" : "0");
        userInfo.put("channel", StoreChannel.getChannel());
        userInfo.put("myFamilyDue", String.valueOf(profileManager.getFamilyDue()));
        userInfo.put("familyDue", String.valueOf(profileManager.getFamilyDue()));
        userInfo.put("premiumDue", String.valueOf(profileManager.getPremiumDue()));
        userInfo.put("plusDue", String.valueOf(profileManager.getPlusDue()));
        userInfo.put("educationDue", String.valueOf(profileManager.getEducationDue()));
        // Inverted from the is_light_theme resource: "0" for a light theme, "1" otherwise.
        userInfo.put("isDark", context.getResources().getBoolean(BoolRes.is_light_theme) ? "0" : "1");
        TrafficModeNavFragment.TrafficModeHelper helper = TrafficModeNavFragment.helper;
        // Bit 0 and bit 1 flag the two traffic modes that are off
        int hdPlus = helper.getDefaultMode(context) == 0 ? 1 : 0;
        // For example, default mode 0 with stored mode 1 gives 1, both 0 give 3, and neither 0
        // gives 0.
        hdPlus |= (helper.getStoredMode(context) == 0 ? 2 : 0);
        userInfo.put("hdPlus", hdPlus);
        userInfo.put("closeAds", !VipGate.needsBindPhone());
        JSONObject redDot = new JSONObject();
        redDot.put("rateus", false);
        userInfo.put("showRedDot", redDot);
        userInfo.put("isTestMode", AdvancedSettingsActivity.isTestMode());
        List<OutCallBean> outCalls = profileManager.getOutCallList();
        // Only OutCall500 and OutCall1000 entries are reported and other types are skipped. A
        // later entry of the same type overwrites an earlier one's key, and with no such entries
        // the keys are absent.
        for (OutCallBean outCall : outCalls) {
            if (VipType.OutCall500.getTypeName().equals(outCall.getVipType())) {
                userInfo.put("outCall500Due", String.valueOf(outCall.getExpireTime()));
            } else if (VipType.OutCall1000.getTypeName().equals(outCall.getVipType())) {
                userInfo.put("outCall1000Due", String.valueOf(outCall.getExpireTime()));
            }
        }
        // These four keys exist only in kids mode. payWay falls back to "googleplay" when the
        // billing service is null; otherwise it is the store name of the service's current store.
        if (StoreChannel.isKidsMode()) {
            BillingService billingService = PurchaseManager.INSTANCE.getBillingService();
            String payWay = billingService == null ? "googleplay" : PurchaseUtils.getStoreName(billingService.getStore());
            userInfo.put("payWay", payWay);
            userInfo.put("isOldUser", UserTypeUtils.isOldUser());
            userInfo.put("isDebug", false);
            userInfo.put("showLaterBtn", true);
        }
        return userInfo;
    }

    /**
     * The URL is not loaded directly: the default web view URL is launched, and the URL travels in
     * a JSON string under defendant. A null url leaves the object empty, since put removes a key
     * given null.
     */
    public static void openDefendantWebView(Context context, String url, String title) {
        JSONObject json = new JSONObject();
        try {
            json.put("defendant", url);
        } catch (JSONException ignore) {
        }
        BridgeWebViewActivity.launch(context, BaseWebViewActivity.getDefaultUrl(), null, title, 0, json.toString());
    }

    public static String getCountryCode(JTProfileManager profileManager, Context context) {
        // Tries the profile country first, then the phone number's country, then the SIM, then the
        // locale country, until one is non-empty.
        String code = profileManager.getBasicCountry();
        if (TextUtils.isEmpty(code)) {
            code = profileManager.getPhoneCountry();
            if (TextUtils.isEmpty(code)) {
                code = AppUtils.getSimCountryCode(context);
                if (TextUtils.isEmpty(code)) {
                    // The locale country is returned as is, even if it is also empty.
                    code = CountryManager.getLocaleCountry();
                }
            }
        }
        return code;
    }
}
