/*
 * Turns on the ad and analytics services only when allowed. initIfAllowed requires both privacy
 * agreement and a non-custom store channel, while enableUnlessOptedOut checks the channel alone.
 * Both paths run enablePersonalizedAds, which starts MobileAds, messaging auto-init and analytics
 * collection, then sets the static flag that isPersonalizedAds reads.
 */
package app.ads.consent;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import com.google.android.gms.ads.MobileAds;

import app.consent.PrivacyDialogHelper;

import app.util2.StoreChannel;

// 广告同意 相关配置
public abstract class AdsConsent {

    // 是否开启了个性化广告
    public static boolean personalizedAds = false;

    // 已同意隐私政策且非定制渠道包时开启个性化广告
    public static void initIfAllowed(Context context) {
        if (PrivacyDialogHelper.INSTANCE.isPrivacyAgreed() && !StoreChannel.isCustomChannel()) {
            enablePersonalizedAds(context);
        }
    }

    // 开启个性化广告
    public static void enablePersonalizedAds(Context context) {
        MobileAds.initialize(context);

        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        FirebaseAnalytics.getInstance(context).setUserProperty("allow_personalized_ads", "true");
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(true);

        // The flag is set last, so it becomes true only after every service call above has
        // returned without throwing.
        personalizedAds = true;
    }

    public static boolean isPersonalizedAds() {
        return personalizedAds;
    }

    // 非定制渠道包时直接开启个性化广告，不检查隐私政策同意状态
    public static void enableUnlessOptedOut(Context context) {
        if (!StoreChannel.isCustomChannel()) {
            enablePersonalizedAds(context);
        }
    }

}
