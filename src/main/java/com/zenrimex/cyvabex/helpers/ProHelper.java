/*
 * Supplies the app's flavour-dependent UI choices: layout, menu, navigation and drawable resource
 * ids, and lists of app icons, ringtones, launch animations and guide themes. It also styles views
 * directly, with tints, rounded ripple backgrounds, masks and margins. Callers reach it through
 * getInstance, whose holder picks a subclass named by class string for the kids or family store
 * channel and otherwise uses this base class. The base versions of parental-control and moment
 * calls either return fixed Observables or throw, which leaves the real work to those subclasses.
 * Only a few methods form pairs: the voice-record mask add/remove and the small-video stroke
 * set/clear.
 */
package com.zenrimex.cyvabex.helpers;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewKt;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.RoundedCornerTreatment;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.zenrimex.cyvabex.MainSupportActivity;
import com.zenrimex.cyvabex.ResourceUriKt;
import com.zenrimex.cyvabex.calllog.JTKidsParentControlManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.moment.db.MomentLink;
import com.zenrimex.cyvabex.moment.ui.MomentListSupportFragment;
import com.zenrimex.cyvabex.outcall.OutCallInfo;
import com.zenrimex.cyvabex.purchase.VipType;
import com.zenrimex.cyvabex.realm.media.MediaFile;
import com.zenrimex.cyvabex.utils.DialogUtils;
import com.zenrimex.cyvabex.vip.VipPurchaseSupportFragment;
import com.cyvabex.view.CircleButton;

import app.callui.util.CircleButtonStyles;

import collections.ArrayUtils;

import account.TripleHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import jd.TimestampSync;

import app.vip.PlanGroup;
import app.vip.VipBenefits;
import app.vip.VipSyncTasks;

import app.icon.JTAppIcon;

import app.res.R;

import app.ui.item.TitledOption;
import app.ringtone.Ringtone;
import notification.NotificationKind;

import app.system.AppUtils;
import app.system.DrawableFactory;
import app.system.LocaleUtils;

import task.queue.ThemeManager;
import task.queue.ThemeStyle;

import outcall.OutCallPanel;

import app.util2.BackgroundUtils;
import app.util2.DensityUtils;
import app.util2.DrawableUtils;
import app.util2.NavigationUtils;
import app.util2.RomDetector;
import app.util2.SdkVersion;
import app.util2.StoreChannel;
import app.util2.ViewExtKt;

/**
 * Kept so the flavour subclasses, which are loaded by class name at runtime, still extend a class
 * whose name and methods survive shrinking.
 */
@Keep
public class ProHelper {

    /**
     * The JVM initialises InstanceHolder on first access to get(), so the flavour choice runs
     * once, lazily, under the class-initialisation lock, and every later call returns that same
     * object.
     */
    public static ProHelper getInstance() {
        return InstanceHolder.get();
    }

    public abstract static class InstanceHolder {
        /**
         * Final and assigned exactly once in the static block, so the helper cannot be swapped
         * after the first getInstance call.
         */
        public static final ProHelper INSTANCE;

        // Flavor-specific helpers are loaded by class name; otherwise the base helper is used.
        static {
            ProHelper helper = null;
            if (StoreChannel.isKids()) {
                // The cast requires the named class to extend ProHelper; a class of another type
                // throws ClassCastException here, and that surfaces as ExceptionInInitializerError
                // on the first getInstance call.
                helper = (ProHelper) JusHelper.getInstanceForName("com.zenrimex.cyvabex.KidsProHelper");
            } else if (StoreChannel.isFamily()) {
                helper = (ProHelper) JusHelper.getInstanceForName("com.zenrimex.cyvabex.JTFamilyProHelper");
            }
            // Also covers a flavour lookup that yields null, so INSTANCE is never left null.
            if (helper == null) {
                helper = new ProHelper();
            }
            INSTANCE = helper;
        }

        /**
         * Reads the field set during class initialisation; no locking is needed after that point.
         */
        public static ProHelper get() {
            return INSTANCE;
        }
    }

    /**
     * The 600dp home layout needs two things at once: a width of at least 600dp and a Samsung flip
     * device as reported by RomDetector. Any other wide screen still gets activity_home.
     */
    public int getHomeLayoutId(Context context) {
        if (isHomeLayoutW600dp(context) && RomDetector.isSamsungFlip()) {
            return R.layout.activity_home600dp;
        }
        return R.layout.activity_home;
    }

    /**
     * Delegates to DensityUtils, so the 600dp test matches the one addMessageActivityForeground
     * uses.
     */
    public boolean isHomeLayoutW600dp(Context context) {
        return DensityUtils.isW600dp(context);
    }

    /** The title of the option that calls a phone number over the app (the out call). */
    public int getOutCallErrorMessagePlaceholderStringId() {
        return res.StringIds.cyvabex_out_title;
    }

    public int getLaunchLayoutId() {
        return R.layout.activity_launch;
    }

    public int getCallCommonFragmentLayoutId(Context context) {
        return R.layout.fragment_common_call;
    }

    /**
     * isTabletScreen is a boolean resource, so the value comes from whichever resource qualifier
     * the current configuration matches, not from a runtime size check.
     */
    public int getCallIncomingFragmentLayoutId(Context context) {
        boolean isTabletScreen = context.getResources().getBoolean(R.bool.isTabletScreen);
        return isTabletScreen ? R.layout.fragment_incoming_call_tablet : R.layout.fragment_incoming_call;
    }

    /**
     * Makes the same tablet choice as the incoming-call layout, using the same boolean resource.
     */
    public int getBelnoZoFragmentLayoutId(Context context) {
        boolean isTabletScreen = context.getResources().getBoolean(R.bool.isTabletScreen);
        return isTabletScreen ? R.layout.fragment_video_call_finish_tablet : R.layout.fragment_video_call_finish;
    }

    public Drawable getSelectIndexBackground(Context context) {
        return DrawableFactory.getSelectIndexBackground(context);
    }

    /**
     * Only the last character of avatarRes picks the drawable. "user7" gives parental_avatar_7,
     * while null, "" or a last character that is not a digit 1 to 9 falls to parental_avatar_0.
     */
    public int getParentAvatarRes(String avatarRes) {
        // TextUtils.isEmpty treats null and "" alike, so substring is only reached with at least
        // one character and cannot go out of range.
        String lastChar = TextUtils.isEmpty(avatarRes) ? "0" : avatarRes.substring(avatarRes.length() - 1);
        int res;
        // A switch on a String compares with equals, so "1" matches but a full-width or other
        // non-ASCII digit does not.
        switch (lastChar) {
            case "1":
                res = R.drawable.parental_avatar_1;
                break;
            case "2":
                res = R.drawable.parental_avatar_2;
                break;
            case "3":
                res = R.drawable.parental_avatar_3;
                break;
            case "4":
                res = R.drawable.parental_avatar_4;
                break;
            case "5":
                res = R.drawable.parental_avatar_5;
                break;
            case "6":
                res = R.drawable.parental_avatar_6;
                break;
            case "7":
                res = R.drawable.parental_avatar_7;
                break;
            case "8":
                res = R.drawable.parental_avatar_8;
                break;
            case "9":
                res = R.drawable.parental_avatar_9;
                break;
            // Covers "0" and any non-digit, including the "0" substituted for empty input.
            default:
                res = R.drawable.parental_avatar_0;
        }
        return res;
    }

    /**
     * Last digits map in pairs to the small avatars: "1"/"2" to small_0, "3"/"4" to small_2,
     * "5"/"6" to small_4 and "7"/"8" to small_6. For example, "abc3" gives small_2.
     */
    public int getKidsAvatarRes(String avatarRes) {
        String lastChar = TextUtils.isEmpty(avatarRes) ? "0" : avatarRes.substring(avatarRes.length() - 1);
        int res;
        switch (lastChar) {
            case "1":
            case "2":
                res = R.drawable.parental_avatar_small_0;
                break;
            case "3":
            case "4":
                res = R.drawable.parental_avatar_small_2;
                break;
            case "5":
            case "6":
                res = R.drawable.parental_avatar_small_4;
                break;
            case "7":
            case "8":
                res = R.drawable.parental_avatar_small_6;
                break;
            // Catches "0", "9", empty or null input (read as "0") and any non-digit, all giving
            // small_8.
            default:
                res = R.drawable.parental_avatar_small_8;
        }
        return res;
    }

    /**
     * Rule avatars share the parental mapping, so a change to getParentAvatarRes changes both.
     */
    public int getRuleAvatarRes(String avatarRes) {
        return getParentAvatarRes(avatarRes);
    }

    /**
     * Unlike the other avatar lookups, this one has no empty or non-digit fallback. An empty
     * string makes substring throw StringIndexOutOfBoundsException, null throws
     * NullPointerException, and a non-digit last character makes parseInt throw
     * NumberFormatException.
     */
    public int getFamilyAvatarRes(String avatarRes) {
        int index = Integer.parseInt(avatarRes.substring(avatarRes.length() - 1));
        int res;
        // The digit folds into 1 to 5. For example, "7" gives 7 % 5 + 1 = 3, which is avatar_3.
        // "4" and "9" both give 5, and "0" and "5" give 1, which falls to the default.
        switch ((index % 5) + 1) {
            case 2:
                res = R.drawable.parental_info_icon_avatar_2;
                break;
            case 3:
                res = R.drawable.parental_info_icon_avatar_3;
                break;
            case 4:
                res = R.drawable.parental_info_icon_avatar_4;
                break;
            case 5:
                res = R.drawable.parental_info_icon_avatar_5;
                break;
            default:
                res = R.drawable.parental_info_icon_avatar_1;
        }
        return res;
    }

    public int getIconCyvaBexTeamResId(Context context) {
        return R.drawable.icon_jtmoment_cyvabex_team;
    }

    /**
     * Arrays.asList returns a fixed-size list, so callers cannot add or remove entries. A new list
     * is built on every call.
     */
    public List<JTAppIcon> getAppIconList() {
        // The first entry uses the default component from getDefaultAppIconComponent. In each
        // other entry, the integer matches the numeric suffix of its SplashActivity class name.
        // The list order is display order, not numeric order, and only the first two entries pass
        // false as the last argument.
        return Arrays.asList(
                new JTAppIcon(R.drawable.icon_app_1, R.mipmap.app_name, getDefaultAppIconComponent(), 0, false),
                new JTAppIcon(R.drawable.icon_app_white, R.mipmap.app_icon_white, "com.zenrimex.cyvabex.ui.splash.SplashActivity1", 1, false),
                new JTAppIcon(R.drawable.icon_app_2, R.mipmap.app_icon_2, "com.zenrimex.cyvabex.ui.splash.SplashActivity2", 2, true),

                new JTAppIcon(R.drawable.icon_app_jtmoment, R.mipmap.app_icon_jtmoment, "com.zenrimex.cyvabex.ui.splash.SplashActivity43", 43, true),
                new JTAppIcon(R.drawable.icon_app_jtmoment_sr, R.mipmap.app_icon_jtmoment_sr, "com.zenrimex.cyvabex.ui.splash.SplashActivity44", 44, true),
                new JTAppIcon(R.drawable.icon_app_jtmoment_ra, R.mipmap.app_icon_jtmoment_ra, "com.zenrimex.cyvabex.ui.splash.SplashActivity45", 45, true),
                new JTAppIcon(R.drawable.icon_app_jtmoment_vi, R.mipmap.app_icon_jtmoment_vi, "com.zenrimex.cyvabex.ui.splash.SplashActivity46", 46, true),
                new JTAppIcon(R.drawable.icon_app_adventure, R.mipmap.app_icon_adventure, "com.zenrimex.cyvabex.ui.splash.SplashActivity33", 33, true),
                new JTAppIcon(R.drawable.icon_app_angry, R.mipmap.app_icon_angry, "com.zenrimex.cyvabex.ui.splash.SplashActivity34", 34, true),
                new JTAppIcon(R.drawable.icon_app_bubble, R.mipmap.app_icon_bubble, "com.zenrimex.cyvabex.ui.splash.SplashActivity35", 35, true),
                new JTAppIcon(R.drawable.icon_app_cape, R.mipmap.app_icon_cape, "com.zenrimex.cyvabex.ui.splash.SplashActivity36", 36, true),
                new JTAppIcon(R.drawable.icon_app_cremation, R.mipmap.app_icon_cremation, "com.zenrimex.cyvabex.ui.splash.SplashActivity37", 37, true),
                new JTAppIcon(R.drawable.icon_app_crispy, R.mipmap.app_icon_crispy, "com.zenrimex.cyvabex.ui.splash.SplashActivity38", 38, true),
                new JTAppIcon(R.drawable.icon_app_duck, R.mipmap.app_icon_duck, "com.zenrimex.cyvabex.ui.splash.SplashActivity39", 39, true),
                new JTAppIcon(R.drawable.icon_app_moon, R.mipmap.app_icon_moon, "com.zenrimex.cyvabex.ui.splash.SplashActivity40", 40, true),
                new JTAppIcon(R.drawable.icon_app_plug, R.mipmap.app_icon_plug, "com.zenrimex.cyvabex.ui.splash.SplashActivity41", 41, true),
                new JTAppIcon(R.drawable.icon_app_potato, R.mipmap.app_icon_potato, "com.zenrimex.cyvabex.ui.splash.SplashActivity42", 42, true),
                new JTAppIcon(R.drawable.icon_app_3, R.mipmap.app_icon_3, "com.zenrimex.cyvabex.ui.splash.SplashActivity3", 3, true),
                new JTAppIcon(R.drawable.icon_app_black, R.mipmap.app_icon_black, "com.zenrimex.cyvabex.ui.splash.SplashActivity4", 4, true),
                new JTAppIcon(R.drawable.icon_app_green, R.mipmap.app_icon_green, "com.zenrimex.cyvabex.ui.splash.SplashActivity5", 5, true),
                new JTAppIcon(R.drawable.icon_app_pink, R.mipmap.app_icon_pink, "com.zenrimex.cyvabex.ui.splash.SplashActivity6", 6, true),
                new JTAppIcon(R.drawable.icon_app_red, R.mipmap.app_icon_red, "com.zenrimex.cyvabex.ui.splash.SplashActivity7", 7, true),
                new JTAppIcon(R.drawable.icon_app_blue, R.mipmap.app_icon_blue, "com.zenrimex.cyvabex.ui.splash.SplashActivity27", 27, true),
                new JTAppIcon(R.drawable.icon_app_bronzing, R.mipmap.app_icon_bronzing, "com.zenrimex.cyvabex.ui.splash.SplashActivity28", 28, true),
                new JTAppIcon(R.drawable.icon_app_cyan, R.mipmap.app_icon_cyan, "com.zenrimex.cyvabex.ui.splash.SplashActivity29", 29, true),
                new JTAppIcon(R.drawable.icon_app_green_2, R.mipmap.app_icon_green_2, "com.zenrimex.cyvabex.ui.splash.SplashActivity30", 30, true),
                new JTAppIcon(R.drawable.icon_app_orange, R.mipmap.app_icon_orange, "com.zenrimex.cyvabex.ui.splash.SplashActivity31", 31, true),
                new JTAppIcon(R.drawable.icon_app_pink_2, R.mipmap.app_icon_pink_2, "com.zenrimex.cyvabex.ui.splash.SplashActivity32", 32, true),
                new JTAppIcon(R.drawable.icon_app_avocado, R.mipmap.app_icon_avocado, "com.zenrimex.cyvabex.ui.splash.SplashActivity8", 8, true),
                new JTAppIcon(R.drawable.icon_app_banana, R.mipmap.app_icon_banana, "com.zenrimex.cyvabex.ui.splash.SplashActivity9", 9, true),
                new JTAppIcon(R.drawable.icon_app_blueberry, R.mipmap.app_icon_blueberry, "com.zenrimex.cyvabex.ui.splash.SplashActivity10", 10, true),
                new JTAppIcon(R.drawable.icon_app_chestnut, R.mipmap.app_icon_chestnut, "com.zenrimex.cyvabex.ui.splash.SplashActivity11", 11, true),
                new JTAppIcon(R.drawable.icon_app_coconut, R.mipmap.app_icon_coconut, "com.zenrimex.cyvabex.ui.splash.SplashActivity12", 12, true),
                new JTAppIcon(R.drawable.icon_app_deliciouse, R.mipmap.app_icon_deliciouse, "com.zenrimex.cyvabex.ui.splash.SplashActivity13", 13, true),
                new JTAppIcon(R.drawable.icon_app_grape, R.mipmap.app_icon_grape, "com.zenrimex.cyvabex.ui.splash.SplashActivity14", 14, true),
                new JTAppIcon(R.drawable.icon_app_lemon, R.mipmap.app_icon_lemon, "com.zenrimex.cyvabex.ui.splash.SplashActivity15", 15, true),
                new JTAppIcon(R.drawable.icon_app_mango, R.mipmap.app_icon_mango, "com.zenrimex.cyvabex.ui.splash.SplashActivity16", 16, true),
                new JTAppIcon(R.drawable.icon_app_strawberry, R.mipmap.app_icon_strawberry, "com.zenrimex.cyvabex.ui.splash.SplashActivity17", 17, true),
                new JTAppIcon(R.drawable.icon_app_tangerine, R.mipmap.app_icon_tangerine, "com.zenrimex.cyvabex.ui.splash.SplashActivity18", 18, true),
                new JTAppIcon(R.drawable.icon_app_tomato, R.mipmap.app_icon_tomato, "com.zenrimex.cyvabex.ui.splash.SplashActivity19", 19, true),
                new JTAppIcon(R.drawable.icon_app_white_2, R.mipmap.app_icon_white_2, "com.zenrimex.cyvabex.ui.splash.SplashActivity20", 20, true),
                new JTAppIcon(R.drawable.icon_app_yellow, R.mipmap.app_icon_yellow, "com.zenrimex.cyvabex.ui.splash.SplashActivity21", 21, true),
                new JTAppIcon(R.drawable.icon_app_yellow_2, R.mipmap.app_icon_yellow_2, "com.zenrimex.cyvabex.ui.splash.SplashActivity22", 22, true),
                new JTAppIcon(R.drawable.icon_app_green_3, R.mipmap.app_icon_green_3, "com.zenrimex.cyvabex.ui.splash.SplashActivity23", 23, true),
                new JTAppIcon(R.drawable.icon_app_fuchsia, R.mipmap.app_icon_fuchsia, "com.zenrimex.cyvabex.ui.splash.SplashActivity24", 24, true),
                new JTAppIcon(R.drawable.icon_app_gold_avatar, R.mipmap.app_icon_gold_avatar, "com.zenrimex.cyvabex.ui.splash.SplashActivity25", 25, true),
                new JTAppIcon(R.drawable.icon_app_laurel, R.mipmap.app_icon_laurel, "com.zenrimex.cyvabex.ui.splash.SplashActivity26", 26, true));
    }

    /**
     * Any channel except "amazon" gets an "android." prefix. For example, "google" becomes
     * "android.google", while "amazon" is returned unchanged.
     */
    public String getPlatform() {
        String channel = StoreChannel.getChannel();
        // The constant is on the left, so a null channel does not throw here; it is prefixed and
        // becomes "android.null".
        if (!"amazon".equals(channel)) {
            channel = "android." + channel;
        }
        return channel;
    }

    public String getProduct() {
        return "cyvabex";
    }

    public String getFromPhoneType() {
        return "toPhone";
    }

    /**
     * The default plan is the string value of VipType.Premium, not the enum itself.
     */
    public String getDefVipType() {
        return VipType.Premium.getValue();
    }

    /**
     * Only an exact match with the Family plan value picks the family benefits. Null, any other
     * plan, and the context (which is not read) all lead to the default list.
     */
    public List<PlanGroup> getVipBenefitInfoList(Context context, @Nullable String mainPlan) {
        if (VipType.Family.getValue().equals(mainPlan)) {
            return VipBenefits.getFamilyBenefits();
        } else {
            return VipBenefits.getDefaultBenefits();
        }
    }

    /**
     * Supplies the theme's themeColorSurfaceMedium1 attribute as the colour, then forwards to the
     * four-argument overload.
     */
    public void enableMenuItem(Context context, MenuItem menuItem, boolean invertOnDarkStyle) {
        enableMenuItem(context, menuItem, DensityUtils.getAttrColor(context, R.attr.themeColorSurfaceMedium1), invertOnDarkStyle);
    }

    /**
     * The context is not needed here; colour and dark-style inversion are handled by
     * AppUtils.enableMenuItem.
     */
    public void enableMenuItem(Context context, MenuItem menuItem, int color, boolean invertOnDarkStyle) {
        AppUtils.enableMenuItem(menuItem, color, invertOnDarkStyle);
    }

    /**
     * Returns a resource name rather than an id, chosen by the isLightColorTheme boolean resource
     * of the current configuration.
     */
    public String getIMDefaultBackgroundName(Context context) {
        boolean isLightColorTheme = context.getResources().getBoolean(R.bool.isLightColorTheme);
        return isLightColorTheme ? "theme_background_default" : "theme_background_default_dark";
    }

    /**
     * Each ringtone points at a raw resource by name through toAndroidResourceUri and pairs it
     * with a title string. The list is rebuilt on every call, with the first entry matching the
     * default call ringtone.
     */
    public List<Ringtone> getCallRingtoneList(Context context) {
        return ArrayUtils.listOf(
                new Ringtone(33, ResourceUriKt.toAndroidResourceUri("bell_wave", context), R.string.ringtone_bell_wave),
                new Ringtone(97, ResourceUriKt.toAndroidResourceUri("celebrate", context), R.string.ringtone_celebrate),
                new Ringtone(8, ResourceUriKt.toAndroidResourceUri("warble", context), R.string.ringtone_warble),
                new Ringtone(8, ResourceUriKt.toAndroidResourceUri("march", context), R.string.ringtone_march),
                new Ringtone(8, ResourceUriKt.toAndroidResourceUri("baby_laugh", context), R.string.ringtone_baby_laugh),
                new Ringtone(8, ResourceUriKt.toAndroidResourceUri("beating_fingertip", context), R.string.ringtone_beating_fingertip),
                new Ringtone(8, ResourceUriKt.toAndroidResourceUri("bloom", context), R.string.ringtone_bloom),
                new Ringtone(8, ResourceUriKt.toAndroidResourceUri("dream", context), R.string.ringtone_dream),
                new Ringtone(8, ResourceUriKt.toAndroidResourceUri("green_carnival", context), R.string.ringtone_green_carnival),
                new Ringtone(8, ResourceUriKt.toAndroidResourceUri("happy_holiday", context), R.string.ringtone_happy_holiday),
                new Ringtone(8, ResourceUriKt.toAndroidResourceUri("how_deep_is_your_love", context), R.string.ringtone_how_deep_is_your_love),
                new Ringtone(8, ResourceUriKt.toAndroidResourceUri("morning", context), R.string.ringtone_morning),
                new Ringtone(8, ResourceUriKt.toAndroidResourceUri("mozart", context), R.string.ringtone_mozart),
                new Ringtone(8, ResourceUriKt.toAndroidResourceUri("potpourri", context), R.string.ringtone_potpourri),
                new Ringtone(8, ResourceUriKt.toAndroidResourceUri("rain_in_march", context), R.string.ringtone_rain_in_march),
                new Ringtone(8, ResourceUriKt.toAndroidResourceUri("waking_up", context), R.string.ringtone_waking_up),
                new Ringtone(1, ResourceUriKt.toAndroidResourceUri("a_journey", context), R.string.ringtone_a_journey),
                new Ringtone(1, ResourceUriKt.toAndroidResourceUri("music_box", context), R.string.ringtone_music_box),
                new Ringtone(1, ResourceUriKt.toAndroidResourceUri("spring_ding_dong", context), R.string.ringtone_spring_ding_dong));
    }

    /**
     * Uses the same "bell_wave" name as the first call ringtone, so the default is always one of
     * the listed entries.
     */
    public String getDefaultCallRingtoneUri(Context context) {
        return ResourceUriKt.toAndroidResourceUri("bell_wave", context);
    }

    /**
     * Built the same way as the call ringtone list, but with message sounds; its first entry
     * matches the message default.
     */
    public List<Ringtone> getMessageRingtoneList(Context context) {
        return ArrayUtils.listOf(
                new Ringtone(33, ResourceUriKt.toAndroidResourceUri("hi_there", context), R.string.ringtone_hi_there),
                new Ringtone(97, ResourceUriKt.toAndroidResourceUri("serenity", context), R.string.ringtone_serenity),
                new Ringtone(1, ResourceUriKt.toAndroidResourceUri("pixies", context), R.string.ringtone_pixies));
    }

    /**
     * "hi_there" is the first message ringtone, so the default matches a listed entry.
     */
    public String getDefaultMessageRingtoneUri(Context context) {
        return ResourceUriKt.toAndroidResourceUri("hi_there", context);
    }

    /**
     * Returns four launch animations, each paired with its caption, in animation order 1 to 4.
     * Captions are coloured only for Chinese and English; every other language gets plain text.
     */
    public List<TitledOption> getLaunchAnimationList(Context context) {
        SpannableStringBuilder sb1 = new SpannableStringBuilder(context.getString(R.string.boarding_the_cry_and_cry_again));
        SpannableStringBuilder sb2 = new SpannableStringBuilder(context.getString(R.string.boarding_start_video_time));
        SpannableStringBuilder sb3 = new SpannableStringBuilder(context.getString(R.string.boarding_start_with_a_smile));
        SpannableStringBuilder sb4 = new SpannableStringBuilder(context.getString(R.string.you_can_call_only_once));
        // Only the language code of the app locale is compared, so regional variants such as zh-TW
        // or en-GB take the same branch as their base language.
        String lang = LocaleUtils.getAppLocale().getLanguage();
        // The span offsets count UTF-16 characters of the translated strings, so editing those
        // strings means re-checking these numbers. A start or end past the text length makes
        // setSpan throw IndexOutOfBoundsException; for example, a zh caption 2 shorter than 9
        // characters throws on the span that begins at 9.
        if ("zh".equalsIgnoreCase(lang)) {
            sb1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.yonsei)), 0, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            sb1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.driftwood)), 2, 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            sb2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.yonsei)), 1, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            sb2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.fool)), 4, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            sb2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.driftwood)), 9, sb2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            sb3.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.driftwood)), 0, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            sb3.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.danube)), 13, sb3.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            sb4.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.yonsei)), 3, 10, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            sb4.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.fool)), 15, sb4.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        } else if ("en".equalsIgnoreCase(lang)) {
            sb1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.driftwood)), 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            sb1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.danube)), 5, 10, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            sb1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.yonsei)), 13, 18, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            sb2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.driftwood)), 0, 8, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            sb2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.yonsei)), 18, 26, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            sb2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.fool)), 30, sb2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            sb3.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.danube)), 0, 12, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            sb3.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.driftwood)), 23, sb3.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            sb4.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.yonsei)), 3, 10, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            sb4.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.fool)), 15, sb4.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // The raw animation ids and captions are paired by position, so reordering one side
        // mismatches animations and captions.
        return ArrayUtils.listOf(
                new TitledOption(R.raw.launch_animation_1, sb1),
                new TitledOption(R.raw.launch_animation_2, sb2),
                new TitledOption(R.raw.launch_animation_3, sb3),
                new TitledOption(R.raw.launch_animation_4, sb4)
        );
    }

    /**
     * A solid ColorDrawable in the theme's themeColorSurfaceMedium1 colour, resolved from the
     * given context's theme.
     */
    public Drawable getVideoCallBackground(Context context) {
        return new ColorDrawable(DensityUtils.getAttrColor(context, R.attr.themeColorSurfaceMedium1));
    }

    /**
     * Only the drawable and colour reach DrawableUtils.tint; the context is not read.
     */
    public Drawable callIconTintColor(Context context, Drawable drawable, int colorInt) {
        return DrawableUtils.tint(drawable, colorInt);
    }

    /**
     * Video and voice calls each get a different guide background drawable.
     */
    public void setPhoneStateGuideViewBackground(View guideView, boolean isVideo) {
        guideView.setBackgroundResource(isVideo ? R.drawable.background_phone_state_guide : R.drawable.background_phone_state_guide_another);
    }

    /**
     * Each call returns a new anonymous NotificationKind. Its three getters all return drawable
     * ids, and getPriority picks a high or low variant from SdkVersion.isHighVersion at the moment
     * it is called.
     */
    public NotificationKind getNotificationGuideInfo() {
        return new NotificationKind() {
            @Override
            public int getId() {
                return R.drawable.notification_feeds;
            }

            @Override
            public int getLabel(Context context) {
                return R.drawable.notification_guide;
            }

            @Override
            public int getPriority() {
                return SdkVersion.isHighVersion() ? R.drawable.notification_guide_high : R.drawable.notification_guide_low;
            }
        };
    }

    /**
     * The base helper grants the request at once and shows no permission flow.
     */
    public boolean requestLiveLocationPermission(@NonNull Fragment fragment, int fragmentResOrderFrom) {
        return true;
    }

    /**
     * Emits a single false and completes, so subscribers run no guide steps.
     */
    public io.reactivex.rxjava3.core.Observable<Boolean> showLiveLocationGuide(Fragment fragment) {
        return io.reactivex.rxjava3.core.Observable.just(false);
    }

    /**
     * Builds the panel from outCallInfo alone; the context is not passed on.
     */
    public OutCallPanel getOutCallOperationLayer(Context context, OutCallInfo outCallInfo) {
        return new OutCallPanel(outCallInfo);
    }

    /**
     * SRC_ATOP keeps the icon's alpha but replaces its colour: needTint true paints it black,
     * false paints it white. If the resource does not resolve, the button keeps its current image.
     */
    public void setLayoutChangeButtonDrawable(@NonNull CircleButton button, int img, boolean needTint) {
        Drawable drawable = AppCompatResources.getDrawable(button.getContext(), img);
        if (drawable != null) {
            drawable.setColorFilter(needTint ? Color.BLACK : Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            button.setImageDrawable(drawable);
        }
    }

    public int getNavigationMenuResId(Context context) {
        return R.menu.navigation;
    }

    /**
     * Amazon builds use their own sign-up navigation graph; all other channels share the default
     * graph.
     */
    public int getSignUpGraphResId() {
        if (StoreChannel.isAmazon()) {
            return R.navigation.sign_in_graph_amazon;
        }
        return R.navigation.sign_in_graph;
    }

    /**
     * Chooses the login graph with the same Amazon split as getSignUpGraphResId.
     */
    public int getLoginGraphResId() {
        if (StoreChannel.isAmazon()) {
            return R.navigation.login_graph_amazon;
        }
        return R.navigation.login_graph;
    }

    /**
     * The component used for the first entry of getAppIconList.
     */
    public String getDefaultAppIconComponent() {
        return "com.zenrimex.cyvabex.ui.splash.SplashActivityDefault";
    }

    /**
     * A liked view is tinted red; an unliked view has its filter cleared, not set to another
     * colour.
     */
    public void setLikeViewColorFilter(Context context, ImageView imageView, boolean like) {
        if (like) {
            imageView.setColorFilter(ContextCompat.getColor(context, R.color.red));
        } else {
            imageView.clearColorFilter();
        }
    }

    /**
     * Compares three values that VipSyncTasks reads from friendObj against the current server
     * time. Assistant badges are checked first. The free-trial test reads getOwnerId for a kids
     * friend and getTimestamp for any other friend. badgeStyle 1 picks the small drawable, and any
     * other value picks the regular one.
     */
    public int getVipBadgeIcon(Object friendObj, int badgeStyle) {
        // Server time, not device time, is the reference, so a wrong local clock does not change
        // which badge appears.
        long value = TimestampSync.INSTANCE.getServerTime2();
        long premiumValue = VipSyncTasks.getUserId(friendObj);
        // The comparison is strict, so a value exactly equal to the server time does not count.
        if (premiumValue > value) {
            if (badgeStyle == 1) {
                return R.drawable.vip_badge_free_assistant_small;
            } else {
                return R.drawable.vip_badge_free_assistant;
            }
        } else {
            // Being a kids friend is decided by whether the display name contains "kids". The
            // match is case-sensitive, and null or empty names count as not kids.
            boolean isKidsFriendObj = false;
            String disPlay = VipSyncTasks.getDisplayName(friendObj);
            if (!TextUtils.isEmpty(disPlay)) {
                isKidsFriendObj = disPlay.contains("kids");
            }

            // Non-kids friends have their trial checked against getTimestamp.
            if (!isKidsFriendObj) {
                long timeValue = VipSyncTasks.getTimestamp(friendObj);
                if (timeValue > value) {
                    if (badgeStyle == 1) {
                        return R.drawable.vip_badge_free_trial_small;
                    } else {
                        return R.drawable.vip_badge_free_trial;
                    }
                }
            } else {
                // Kids friends have their trial checked against getOwnerId instead.
                long ownerIdValue = VipSyncTasks.getOwnerId(friendObj);
                if (ownerIdValue > value) {
                    if (badgeStyle == 1) {
                        return R.drawable.vip_badge_free_trial_small;
                    } else {
                        return R.drawable.vip_badge_free_trial;
                    }
                }
            }
        }
        // Sentinel value: no badge applies
        return 43981;
    }

    /**
     * The base helper has no dialog VIP icon for any type and returns 0.
     */
    public int getDialogVipIcon(String type) {
        return 0;
    }

    public int getEditTextDialogLayoutId() {
        return R.layout.dialog_edittext;
    }

    /**
     * A fixed 224dp that ignores the context.
     */
    public float getIMVoiceSeekBarReservedMarginDp(Context context) {
        return 224f;
    }

    /**
     * Acts only on screens at least 600dp wide and does nothing elsewhere. The layout must contain
     * vg_tablet_margin, and it must also contain cl_header whenever iv_navigation is present, or
     * the lookups below hit null.
     */
    public void addMessageActivityForeground(Context context, ConstraintLayout contentView) {
        if (DensityUtils.isW600dp(context)) {
            int coverColor = DensityUtils.getAttrColor(context, R.attr.themeColorSurfaceLow);
            contentView.setBackgroundColor(coverColor);
            // The inset of RoundRectShape, in pixels: the inner rounded hole sits 1px inside every
            // edge.
            RectF innerRadii = new RectF(1, 1, 1, 1);
            int DENSETY_w20 = DensityUtils.dp2px(context, 20f);
            // Outer radii of null give square outer corners, while the inner radii round the hole
            // by 20dp. Filled with the cover colour, the shape paints only the area between the
            // edges and the rounded hole, so the content seems to have 20dp rounded corners.
            RoundRectShape rect = new RoundRectShape(
                    null,
                    innerRadii,
                    new float[]{DENSETY_w20, DENSETY_w20, DENSETY_w20, DENSETY_w20, DENSETY_w20, DENSETY_w20, DENSETY_w20, DENSETY_w20});
            ShapeDrawable shapeDrawable = new ShapeDrawable(rect);
            shapeDrawable.getPaint().setColor(coverColor);
            View cover = new View(context);
            cover.setBackground(shapeDrawable);
            // The cover is added as a full-size child of vg_tablet_margin, so it draws over that
            // frame's earlier children.
            FrameLayout tabletMargin = contentView.findViewById(R.id.vg_tablet_margin);
            tabletMargin.addView(cover, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Layouts with a navigation icon move both the header and the icon down 16dp and give
            // the icon 10dp below. Layouts without it only get a 24dp bottom margin on the message
            // list.
            View iv_navigation = contentView.findViewById(R.id.iv_navigation);
            if (iv_navigation != null) {
                int mt = DensityUtils.dp2px(context, 16f);
                View cl_header = contentView.findViewById(R.id.cl_header);
                // The cast assumes the header's parent gives it margin-capable layout params. The
                // margins are set through setLayoutParams so a new layout pass is requested.
                ViewGroup.MarginLayoutParams headerParams = (ViewGroup.MarginLayoutParams) cl_header.getLayoutParams();
                headerParams.topMargin = mt;
                cl_header.setLayoutParams(headerParams);

                ViewGroup.MarginLayoutParams navigationParams = (ViewGroup.MarginLayoutParams) iv_navigation.getLayoutParams();
                navigationParams.topMargin = mt;
                navigationParams.bottomMargin = DensityUtils.dp2px(context, 10f);
                iv_navigation.setLayoutParams(navigationParams);
            } else {
                View rvMessage = contentView.findViewById(R.id.rv_message);
                ViewGroup.MarginLayoutParams rvMessageParams = (ViewGroup.MarginLayoutParams) rvMessage.getLayoutParams();
                rvMessageParams.bottomMargin = DensityUtils.dp2px(context, 24f);
                rvMessage.setLayoutParams(rvMessageParams);
            }
        }
    }

    /**
     * The fragment must be attached to a MainSupportActivity. requireActivity throws
     * IllegalStateException when it is detached, and a different host activity throws
     * ClassCastException.
     */
    public void clickMomentEntrance(Fragment fragment) {
        MainSupportActivity mainSupportActivity = (MainSupportActivity) fragment.requireActivity();
        mainSupportActivity.getHomeFragment().start(new MomentListSupportFragment());
    }

    /**
     * Calling this in the base helper always throws. Only a subclass that overrides it can open
     * the family kids screens; the same holds for the two methods below.
     */
    public void secondaryNavToFamilyKidsParentControl(Context context, Person person) {
        throw new RuntimeException("Only Family project can invoke it");
    }

    public void secondaryNavToFamilyKidsFriendControl(Context context, Person person) {
        throw new RuntimeException("Only Family project can invoke it");
    }

    public void secondaryNavToFamilySensitive(Context context, Person person) {
        throw new RuntimeException("Only Family project can invoke it");
    }

    /**
     * Light themes use 0.7 and dark themes 0.2, chosen by the isLightColorTheme boolean resource.
     */
    public float getPressColorAlpha(Context context) {
        boolean lightColorTheme = context.getResources().getBoolean(R.bool.isLightColorTheme);
        if (lightColorTheme) {
            return 0.7f;
        } else {
            return 0.2f;
        }
    }

    /**
     * Calling this in the base helper always throws, and so does getParentalControlSummaryResId
     * below; only an override can return a value.
     */
    public VipPurchaseSupportFragment.VipPlan getKidsPremiumPurchase() {
        throw new RuntimeException("Only kids project can invoke this method");
    }

    /**
     * Returns 0, meaning no drawable id, in the base helper.
     */
    public int getParentControlDrawable(Context context) {
        return 0;
    }

    public int getParentalControlSummaryResId() {
        throw new RuntimeException("Only kids project can invoke this method");
    }

    /**
     * Empty in the base helper, like the visibility hook below, so calling either changes no
     * views.
     */
    public void onUpdateVideoVoiceBackgroundViewsLayout(View rootView) {
    }

    public void onUpdateVideoVoiceBackgroundViewsVisibility(View rootView, boolean iv_back, boolean voiceBg, boolean videoCallBg, boolean ll_videoShareCallBg) {
    }

    public void setCameraSendBackground(Context context, ImageView imageView) {
        ViewExtKt.applyCameraSendBackground(imageView);
    }

    /**
     * Missing drawables are skipped. Otherwise the icon is tinted with the alert colour while
     * playing and the normal on-surface colour while paused.
     */
    public void setIMVoicePlayPauseBtnDrawable(Context context, ImageView ivPlayPause, int res, boolean playing) {
        Drawable d = AppCompatResources.getDrawable(context, res);
        if (d != null) {
            int colorRes = playing ? R.color.themeColorOnSurfaceAlertHigh : R.color.themeColorOnSurfaceHigh;
            ivPlayPause.setImageDrawable(DrawableUtils.tint(d, ContextCompat.getColor(context, colorRes)));
        }
    }

    /**
     * Checked buttons take the themeColorSurfaceMedium1 tint; unchecked buttons have the filter
     * cleared.
     */
    public void setIMBottomActionButtonChecked(Context context, ImageView iv, boolean checked) {
        if (checked) {
            iv.setColorFilter(DensityUtils.getAttrColor(context, R.attr.themeColorSurfaceMedium1));
        } else {
            iv.clearColorFilter();
        }
    }

    /**
     * Empty in the base helper; the view and colour are not used.
     */
    public void drawEditTextDialogTopDrawable(Context context, View view, int colorResId) {
    }

    /**
     * Adds a mask view in the theme's overlay colour over the bounds of rv_message.
     * removeIMRecordVoiceMaskView finds it again through the id set here, so the two calls must
     * share that id.
     */
    public void addIMRecordVoiceMaskView(Context context, ConstraintLayout contentView, int indexInContentView) {

        View maskView = new AppCompatImageView(context);
        maskView.setId(R.id.view_record_voice_mask);
        maskView.setBackgroundColor(DensityUtils.getAttrColor(context, R.attr.themeColorSurfaceOverlay));
        // MATCH_CONSTRAINT on both axes, together with the four constraints to rv_message below,
        // makes the mask exactly cover the message list. Without the constraints it would
        // collapse.
        androidx.constraintlayout.widget.ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        params.startToStart = R.id.rv_message;
        params.topToTop = R.id.rv_message;
        params.endToEnd = R.id.rv_message;
        params.bottomToBottom = R.id.rv_message;
        // indexInContentView sets the drawing order, so a caller can keep later siblings drawn
        // above the mask.
        contentView.addView(maskView, indexInContentView, params);
    }

    /**
     * Removes whatever view carries the mask id, which undoes addIMRecordVoiceMaskView.
     */
    public void removeIMRecordVoiceMaskView(ViewGroup contentView) {
        contentView.removeView(contentView.findViewById(R.id.view_record_voice_mask));
    }

    /**
     * Tints the current drawable white in place of the image resource, so the image must already
     * be set.
     */
    public void setIMRecordVoiceIconColor(Context context, ImageView imageView) {
        imageView.setImageDrawable(DrawableUtils.tint(imageView.getDrawable(), ContextCompat.getColor(context, android.R.color.white)));
    }

    /**
     * The delete button turns puerto_rico when recording is cancelled and gallery otherwise,
     * always as a filled round background.
     */
    public void setIMRecordVoiceDeleteBackground(Context context, ImageView ivDelete, boolean isCanceled) {
        BackgroundUtils.fillRoundBackground(ivDelete, ContextCompat.getColor(context, isCanceled ? R.color.puerto_rico : R.color.gallery));
    }

    /**
     * Undoes setSmallVideoStroke by resetting all padding to 0 and clearing the background.
     */
    public void clearSmallVideoStroke(View actionIv) {
        ViewKt.setPadding(actionIv, 0);
        actionIv.setBackground(null);
    }

    /**
     * A 2dp padding over a white background shows as a white border around the content, which
     * clearSmallVideoStroke removes again.
     */
    public void setSmallVideoStroke(Context context, View actionIv) {
        ViewKt.setPadding(actionIv, DensityUtils.dp2px(context, 2F));
        actionIv.setBackgroundColor(Color.WHITE);
    }

    /**
     * The confirm button gets the primary style; the three methods below all share the toggle
     * style.
     */
    public void colorChangeLayoutConfirmButton(@NonNull CircleButton button) {
        CircleButtonStyles.applyPrimaryStyle(button);
    }

    public void colorChangeLayoutButton(@NonNull CircleButton button) {
        CircleButtonStyles.applyToggleStyle(button);
    }

    public void colorNormalVoiceCircleButtonNew(@NonNull CircleButton button) {
       CircleButtonStyles.applyToggleStyle(button);
    }

    public void colorNormalVideoCircleButtonNew(@NonNull CircleButton button) {
        CircleButtonStyles.applyToggleStyle(button);
    }

    /**
     * The context is not read; the colour is applied as a filled round background.
     */
    public void drawFillRoundButton(Context context, View actionIv, int colorInt) {
        BackgroundUtils.fillRoundBackground(actionIv, colorInt);
    }

    /**
     * An ImageView already at decor child 0 is reused, so repeated calls swap the image instead of
     * stacking views. A new one goes in at index 0, beneath the existing content.
     */
    public void setOutCallBackground(AppCompatActivity activity, View pocketView) {
        // The decor view is treated as a ViewGroup, so child index 0 is the first thing drawn in
        // the window.
        ViewGroup window = (ViewGroup) activity.getWindow().getDecorView();
        View child = window.getChildAt(0);
        ImageView backgroundImageView;
        if (!(child instanceof ImageView)) {
            backgroundImageView = new ImageView(activity);
            backgroundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            window.addView(backgroundImageView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            backgroundImageView = (ImageView) child;
        }
        // The theme drawable is set on every call, so a changed theme shows once the method runs
        // again.
        backgroundImageView.setImageDrawable(DrawableFactory.getThemeDrawable(activity));
    }

    /**
     * Emits -1 in the base helper and shows no dialog.
     */
    public io.reactivex.rxjava3.core.Observable<Integer> showVerifyBottomSheetDialog(Context context, FragmentManager fragmentManager, String parentalControlEmail, List<DialogUtils.ParentRole> parentRoleList) {
        return io.reactivex.rxjava3.core.Observable.just(-1);
    }

    /**
     * Forwards with null and -1 placeholders for the options that the longer overload takes.
     */
    public io.reactivex.rxjava3.core.Observable<Boolean> requestParentAccount(FragmentManager fragmentManager, String token) {
        return requestParentAccount(fragmentManager, token, null, -1, -1);
    }

    /**
     * Emits a single false and ignores all arguments, so the base helper never yields a parent
     * account.
     */
    public io.reactivex.rxjava3.core.Observable<Boolean> requestParentAccount(FragmentManager fragmentManager, String token, Boolean showParentControlOrThis, int celebrateTextResId, int familyPremiumStringRes) {
        return io.reactivex.rxjava3.core.Observable.just(false);
    }

    /**
     * Emits true at once in the base helper, as do both requestParentalControl overloads below, so
     * callers continue without any parental step.
     */
    public io.reactivex.rxjava3.core.Observable<Boolean> setNewParentalControl(@NonNull Fragment fragment) {
        return io.reactivex.rxjava3.core.Observable.just(true);
    }

    public io.reactivex.rxjava3.core.Observable<Boolean> requestParentalControl(@NonNull Fragment fragment, JTKidsParentControlManager.JTKidsParentControlFrom from) {
        return io.reactivex.rxjava3.core.Observable.just(true);
    }

    public io.reactivex.rxjava3.core.Observable<Boolean> requestParentalControl(@NonNull FragmentActivity activity, JTKidsParentControlManager.JTKidsParentControlFrom from) {
        return io.reactivex.rxjava3.core.Observable.just(true);
    }

    /**
     * Throws in the base helper, as does getCuteThemeResBeans; only an override can return data.
     */
    public Map getCuteThemeResMap() {
        throw new RuntimeException("Only Kids project can invoke it");
    }

    public List<ThemeStyle> getCuteThemeResBeans(Context context) {
        throw new RuntimeException("Only Kids project can invoke it");
    }

    /** The themes that the theme guide offers: the plain colour themes, then the picture themes. */
    public List<ThemeStyle> getGuideThemeBeans(Context context) {
        // Copies into a new ArrayList, so the addAll below does not change the list ThemeManager
        // returned.
        List<ThemeStyle> themes = new ArrayList<>(ThemeManager.getPureThemeBeans(context));
        themes.addAll(ThemeManager.getPersonalityThemeBeans(context));
        return themes;
    }

    /**
     * Packs the arguments into nested TripleHolders. On subscription, publishMoment unpacks them
     * and opens the moment screen, and the stream then maps to true. Nothing opens until someone
     * subscribes, and an exception from the screen call arrives as onError.
     */
    public io.reactivex.rxjava3.core.Observable<Boolean> navToMomentPublish(FragmentActivity activity, @Nullable String topicId, @Nullable List<MediaFile> list, @Nullable MomentLink momentLink, boolean groupMode, String circleId) {
        // The nesting must match publishMoment's unpacking: the activity first, then topicId, list
        // and momentLink, then groupMode and circleId. Reordering either side feeds the wrong
        // values to the casts there.
        return io.reactivex.rxjava3.core.Observable.just(new TripleHolder(activity, new TripleHolder(topicId, list, momentLink), new TripleHolder(groupMode, circleId)))
                .doOnNext(p -> publishMoment(p))
                .map(p -> publishMomentResult(p));
    }

    public int getCallActivityLayoutId(Context context) {
        return R.layout.activity_call;
    }

    /**
     * The fill is mystical_blue with all corners rounded by 20dp. With ripple true, a grayish_blue
     * ripple wraps the shape; with no mask layer the ripple is clipped to the shape itself.
     */
    public void setBackgroundWithCardViewStyle(View view, boolean ripple) {
        int roundSize = DensityUtils.dp2px(view.getContext(), 20f);
        MaterialShapeDrawable shapeDrawable = new MaterialShapeDrawable();
        shapeDrawable.setFillColor(ColorStateList.valueOf(ContextCompat.getColor(view.getContext(), R.color.mystical_blue)));
        shapeDrawable.setShapeAppearanceModel(
                ShapeAppearanceModel
                        .builder()
                        .setAllCornerSizes(roundSize)
                        .build());
        if (ripple) {
            view.setBackground(new RippleDrawable(
                    ColorStateList.valueOf(ContextCompat.getColor(view.getContext(), R.color.grayish_blue)),
                    shapeDrawable,
                    null));
        } else {
            view.setBackground(shapeDrawable);
        }
    }

    /**
     * The fill is always the white colour resource with pill-shaped rounded corners. pill decides
     * whether a grayish_blue ripple wraps that shape or the shape is set alone.
     */
    public void setBackgroundWithCircleWhiteButtonStyle(View view, @ColorInt int normalFillColor, @ColorInt int rippleFillColor, boolean pill) {
        MaterialShapeDrawable shapeDrawable = new MaterialShapeDrawable();
        shapeDrawable.setFillColor(ColorStateList.valueOf(ContextCompat.getColor(view.getContext(), R.color.white)));
        shapeDrawable.setShapeAppearanceModel(
                new ShapeAppearanceModel.Builder()
                        .setAllCorners(new RoundedCornerTreatment())
                        .setAllCornerSizes(ShapeAppearanceModel.PILL)
                        .build());
        if (pill) {
            view.setBackground(new RippleDrawable(
                    ColorStateList.valueOf(ContextCompat.getColor(view.getContext(), R.color.grayish_blue)),
                    shapeDrawable,
                    null));
        } else {
            view.setBackground(shapeDrawable);
        }
    }

    /**
     * The state list shows bright_sky_blue when disabled and rippleFillColor in every other state,
     * with corners of 100dp, always under a positive_button_ripple ripple.
     */
    public void setBackgroundWithPositiveFillButtonStyle(View view, int rippleFillColor) {
        int roundSize = DensityUtils.dp2px(view.getContext(), 100f);
        MaterialShapeDrawable shapeDrawable = new MaterialShapeDrawable();
        // ColorStateList picks the first matching state set, so the disabled entry must stay
        // before the empty set, which matches any state.
        shapeDrawable.setFillColor(new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{}},
                new int[]{
                        ContextCompat.getColor(view.getContext(), R.color.bright_sky_blue),
                        rippleFillColor
                }));
        shapeDrawable.setShapeAppearanceModel(
                ShapeAppearanceModel
                        .builder()
                        .setAllCornerSizes(roundSize)
                        .build());
        view.setBackground(new RippleDrawable(
                    ColorStateList.valueOf(ContextCompat.getColor(view.getContext(), R.color.positive_button_ripple)),
                    shapeDrawable,
                    null));
    }

    /**
     * Draws the same as the card style: a mystical_blue fill with 20dp corners and an optional
     * grayish_blue ripple.
     */
    public void setBackgroundWithListItemStyle(View view, boolean ripple) {
        int roundSize = DensityUtils.dp2px(view.getContext(), 20f);
        MaterialShapeDrawable shapeDrawable = new MaterialShapeDrawable();
        shapeDrawable.setFillColor(ColorStateList.valueOf(ContextCompat.getColor(view.getContext(), R.color.mystical_blue)));
        shapeDrawable.setShapeAppearanceModel(
                ShapeAppearanceModel
                        .builder()
                        .setAllCornerSizes(roundSize)
                        .build());
        if (ripple) {
            view.setBackground(new RippleDrawable(
                    ColorStateList.valueOf(ContextCompat.getColor(view.getContext(), R.color.grayish_blue)),
                    shapeDrawable,
                    null));
        } else {
            view.setBackground(shapeDrawable);
        }
    }

    /**
     * Middle rows of a grouped list keep square corners, so they join the rounded top and bottom
     * rows without gaps.
     */
    public void setBackgroundWithListItemMiddlePartStyle(View view) {
        MaterialShapeDrawable shapeDrawable = new MaterialShapeDrawable();
        shapeDrawable.setFillColor(ColorStateList.valueOf(ContextCompat.getColor(view.getContext(), R.color.mystical_blue)));
        view.setBackground(new RippleDrawable(
                ColorStateList.valueOf(ContextCompat.getColor(view.getContext(), R.color.grayish_blue)),
                shapeDrawable,
                null));
    }

    /**
     * Only the bottom two corners are rounded by 20dp, for the last row of a group.
     */
    public void setBackgroundWithListItemBottomPartStyle(View view) {
        int roundSize = DensityUtils.dp2px(view.getContext(), 20f);
        MaterialShapeDrawable shapeDrawable = new MaterialShapeDrawable();
        shapeDrawable.setFillColor(ColorStateList.valueOf(ContextCompat.getColor(view.getContext(), R.color.mystical_blue)));
        shapeDrawable.setShapeAppearanceModel(
                ShapeAppearanceModel
                        .builder()
                        .setBottomLeftCornerSize(roundSize)
                        .setBottomRightCornerSize(roundSize)
                        .build());
        view.setBackground(new RippleDrawable(
                ColorStateList.valueOf(ContextCompat.getColor(view.getContext(), R.color.grayish_blue)),
                shapeDrawable,
                null));
    }

    /**
     * Only the top two corners are rounded by 20dp, for the first row of a group.
     */
    public void setBackgroundWithListItemTopPartStyle(View view) {
        int roundSize = DensityUtils.dp2px(view.getContext(), 20f);
        MaterialShapeDrawable shapeDrawable = new MaterialShapeDrawable();
        shapeDrawable.setFillColor(ColorStateList.valueOf(ContextCompat.getColor(view.getContext(), R.color.mystical_blue)));
        shapeDrawable.setShapeAppearanceModel(
                ShapeAppearanceModel
                        .builder()
                        .setTopLeftCornerSize(roundSize)
                        .setTopRightCornerSize(roundSize)
                        .build());
        view.setBackground(new RippleDrawable(
                ColorStateList.valueOf(ContextCompat.getColor(view.getContext(), R.color.grayish_blue)),
                shapeDrawable,
                null));
    }

    /**
     * The premium gradient resource is wrapped in a grayish_blue ripple, with its corner radius
     * set to 100dp in code.
     */
    public void setBackgroundWithPremiumButtonStyle(View view) {
        ColorStateList rippleColor = ColorStateList.valueOf(
                ContextCompat.getColor(view.getContext(), R.color.grayish_blue));
        // The cast requires background_button_premium to inflate to a GradientDrawable, meaning a
        // shape resource. Any other type throws ClassCastException, and a missing drawable makes
        // requireNonNull throw NullPointerException.
        GradientDrawable shapeDrawable = (GradientDrawable) ContextCompat.getDrawable(view.getContext(), R.drawable.background_button_premium);
        Objects.requireNonNull(shapeDrawable).setCornerRadius(DensityUtils.dp2px(view.getContext(), 100f));
        view.setBackground(new RippleDrawable(
                rippleColor,
                shapeDrawable,
                null));
    }

    /**
     * The map step of navToMomentPublish; it reports true once the screen call has returned.
     */
    private static Boolean publishMomentResult(TripleHolder tripleHolder) {
        return true;
    }

    /**
     * Unpacks the holders built in navToMomentPublish by position and casts each value back to its
     * type. The first value is the activity, passed on as a Context.
     */
    private static void publishMoment(TripleHolder tripleHolder) throws Exception {
        NavigationUtils.openMomentLinkScreen(
                (Context) tripleHolder.getFirst(),
                (String) ((TripleHolder) tripleHolder.getSecond()).getFirst(),
                (List) ((TripleHolder) tripleHolder.getSecond()).getSecond(),
                (MomentLink) ((TripleHolder) tripleHolder.getSecond()).getThird(),
                (Boolean) ((TripleHolder) tripleHolder.getThird()).getFirst(),
                (String) ((TripleHolder) tripleHolder.getThird()).getSecond());
    }
}
