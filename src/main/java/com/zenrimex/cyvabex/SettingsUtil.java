/*
 * Static helpers over AppSettings keys for the notification, app icon and theme settings, plus
 * checks for an available update and for profile setup. Icon and theme levels are stored integers
 * compared against resource integers, and the reset methods store the target level. Each write
 * posts a SettingsEvent of the matching type on the default EventBus, and syncNotificationSetting
 * posts only when the system's permission differs from the stored value.
 */
package com.zenrimex.cyvabex;

import android.content.Context;
import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;

import com.zenrimex.cyvabex.profile.JTProfileManager;

import event.SettingsEvent;

import notification.NotificationHelper2;

import account.store.AppSettings;

import app.VersionChecker;

import app.kids.UserTypeUtils;

import app.util2.AppPlatformKt;
import app.util2.StoreChannel;

public abstract class SettingsUtil {

    /**
     * Defaults to true when the key was never written.
     */
    public static boolean isNotificationEnabled() {
        return AppSettings.getBoolean("settings_notification", true);
    }

    public static int getAppIconTarget(Context context) {
        return context.getResources().getInteger(R.integer.expect_app_icon_style);
    }

    /**
     * Needs both an allowed manufacturer and a stored level below the resource target;
     * resetAppIcon stores that target.
     */
    public static boolean needsAppIconUpdate(Context context) {
        return AppPlatformKt.isManufacturerAllowed()
                && AppSettings.getInt("settings_app_icon") < getAppIconTarget(context);
    }

    public static boolean needsThemeUpdate(Context context) {
        return AppSettings.getInt("settings_theme") < context.getResources().getInteger(R.integer.expect_theme_style);
    }

    /**
     * Returns true only when VersionChecker reports an available update whose version has not been
     * ignored.
     */
    public static boolean hasUserName(Context context) {
        String newVersion = VersionChecker.getAvailableUpdate(context);
        return newVersion != null && !VersionChecker.isVersionIgnored(newVersion);
    }

    /**
     * Setup is needed if the nickname is empty, or if face verify is off and notifications are
     * disabled. Kids and custom channels add the incomplete-profile check (kids mode only), and
     * the other channels add missing linked accounts: both Google and Huawei empty, or email
     * empty.
     */
    public static boolean needsProfileSetup(boolean faceVerifyEnabled) {
        JTProfileManager manager = JTProfileManager.getInstance();
        String nickname = manager.getNickName();
        if (StoreChannel.isKidsMode() || StoreChannel.isCustomChannel()) {
            return TextUtils.isEmpty(nickname)
                    || (!faceVerifyEnabled && !isNotificationEnabled())
                    || (StoreChannel.isKidsMode() && isProfileIncomplete(manager));
        } else {
            return TextUtils.isEmpty(nickname)
                    || (!faceVerifyEnabled && !isNotificationEnabled())
                    || (TextUtils.isEmpty(manager.getUeGoogle())
                    && TextUtils.isEmpty(manager.getUeHuawei()))
                    || (TextUtils.isEmpty(manager.getUeEmail()));
        }
    }

    public static boolean isProfileIncomplete(JTProfileManager manager) {
        return TextUtils.isEmpty(manager.getParentPhone()) || UserTypeUtils.isRestricted();
    }

    public static void resetAppIcon(Context context) {
        AppSettings.putInt("settings_app_icon", getAppIconTarget(context));
        SettingsEvent parameter = new SettingsEvent(SettingsEvent.TYPE_APP_ICON);
        EventBus.getDefault().post(parameter);
    }

    public static void resetTheme(Context context) {
        AppSettings.putInt("settings_theme", context.getResources().getInteger(R.integer.expect_theme_style));
        SettingsEvent parameter = new SettingsEvent(SettingsEvent.TYPE_THEME);
        EventBus.getDefault().post(parameter);
    }

    /** Brings the stored settings up to the system's state (the notification setting). */
    public static void refresh(Context context) {
        syncNotificationSetting(context);
    }

    /**
     * Returns the system's notification state either way; the event is posted only on a change, so
     * repeated calls stay quiet.
     */
    public static boolean syncNotificationSetting(Context context) {
        boolean notificationEnabled = NotificationHelper2.canNotify(context);
        if (notificationEnabled != isNotificationEnabled()) {
            AppSettings.putBoolean("settings_notification", notificationEnabled);
            SettingsEvent parameter = new SettingsEvent(SettingsEvent.TYPE_NOTIFICATION);
            EventBus.getDefault().post(parameter);
        }
        return notificationEnabled;
    }
}
