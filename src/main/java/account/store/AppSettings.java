/*
 * Wraps the MMKV key-value store in static typed getters and setters for app preferences, almost
 * all of which read and write the default MMKV instance through the generic
 * put/get/contains/remove helpers. init must run first: until it sets ready, every helper drops
 * writes and removals and reads return null, 0, false or the caller's default. Several getters
 * fill a missing value from ProHelper or string resources on each call, and the theme key is
 * scoped per user by appending the login uid. migrate reads the stored schema number, applies each
 * upgrade step above it in ascending order up to 27, then stamps 27.
 */
package account.store;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zenrimex.cyvabex.ResourceUriKt;
import com.zenrimex.cyvabex.DeviceInfoKt;
import com.zenrimex.cyvabex.helpers.ProHelper;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.tencent.mmkv.MMKV;

import app.audio2.AudioEngine;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import com.getkeepsafe.relinker.ReLinker;

import app.res.StringIds;

import app.system.AppUtils;

import app.consent.PrivacyDialogHelper;

import com.tencent.mmkv.MMKVHandler;
import com.tencent.mmkv.MMKVLogLevel;
import com.tencent.mmkv.MMKVRecoverStrategic;

import app.util2.MediaUtils;
import util.PermissionHelper;

public abstract class AppSettings {

    /**
     * Set to true only at the end of init and never cleared; every generic helper checks it first,
     * so calls made before init silently do nothing.
     */
    public static boolean ready;

    /**
     * The library loader is installed before registerHandler, and ready is flipped last, so
     * helpers see no store until both steps have finished.
     */
    public static void init(Context context) {
        MMKV.initialize(context, new AppSettings.MmkvLibraryLoader(context));
        MMKV.registerHandler(new MMKVHandler() {
            @Override
            public MMKVRecoverStrategic onMMKVCRCCheckFail(String id) {
                // OnErrorRecover asks MMKV to keep what it can recover from a file whose checksum
                // fails instead of discarding it; the file-length handler below makes the same
                // choice.
                return MMKVRecoverStrategic.OnErrorRecover;
            }

            @Override
            public void mmkvLog(MMKVLogLevel errorInfo, String file, int line, String function, String message) {

            }

            // Returning false keeps MMKV's own logging instead of routing it to mmkvLog, whose
            // body is empty.
            @Override
            public boolean wantLogRedirecting() {
                return false;
            }

            @Override
            public MMKVRecoverStrategic onMMKVFileLengthError(String id) {
                return MMKVRecoverStrategic.OnErrorRecover;
            }
        });
        ready = true;
    }

    /**
     * Unlike the helpers below, this does not check ready and returns a separately named store
     * rather than the default one.
     */
    public static MMKV openMmkv(String path) {
        return MMKV.mmkvWithID(path);
    }

    public static void putString(String key, String value) {
        if (!ready) return;
        MMKV.defaultMMKV().encode(key, value);
    }

    /**
     * Returns null both before init and when the key was never written.
     */
    public static String getString(String key) {
        if (!ready) return null;
        return MMKV.defaultMMKV().decodeString(key);
    }

    public static String getStringOrDefault(String key, String defValue) {
        if (!ready) return defValue;
        return MMKV.defaultMMKV().decodeString(key, defValue);
    }

    public static void putInt(String key, int value) {
        if (!ready) return;
        MMKV.defaultMMKV().encode(key, value);
    }

    /**
     * Returns 0 when the key is missing, so callers cannot tell an absent value from a stored 0;
     * use getIntOrDefault when that matters.
     */
    public static int getInt(String key) {
        if (!ready) return 0;
        return MMKV.defaultMMKV().decodeInt(key);
    }

    public static int getIntOrDefault(String key, int defValue) {
        if (!ready) return defValue;
        return MMKV.defaultMMKV().decodeInt(key, defValue);
    }

    public static void putLong(String key, long value) {
        if (!ready) return;
        MMKV.defaultMMKV().encode(key, value);
    }

    public static long getLong(String key) {
        if (!ready) return 0;
        return MMKV.defaultMMKV().decodeLong(key);
    }

    public static void putBoolean(String key, boolean value) {
        if (!ready) return;
        MMKV.defaultMMKV().encode(key, value);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        if (!ready) return defValue;
        return MMKV.defaultMMKV().decodeBool(key, defValue);
    }

    /**
     * Only presence counts here, so the "shown" flags below treat any stored value, even false, as
     * shown; remove is the only way to clear them.
     */
    public static boolean containsKey(String key) {
        if (!ready) return false;
        return MMKV.defaultMMKV().containsKey(key);
    }

    public static void remove(String key) {
        if (!ready) return;
        MMKV.defaultMMKV().removeValueForKey(key);
    }

    public static void setAppIconComponent(String component) {
        putString("key_app_icon_component", component);
    }

    public static String getAppIconComponent() {
        // The ProHelper default is computed on every call, even when a component is stored.
        return getStringOrDefault("key_app_icon_component", ProHelper.getInstance().getDefaultAppIconComponent());
    }

    // Loads MMKV's native library through the app's own loader.
    private record MmkvLibraryLoader(Context context) implements MMKV.LibLoader {

        @Override
        public void loadLibrary(String libName) {
            ReLinker.loadLibrary(context, libName);
        }
    }

    /**
     * Empty string means no one is logged in; the same value becomes the suffix of the per-user
     * theme key.
     */
    public static String getLoginUid() {
        return getStringOrDefault("key_login_uid", "");
    }

    /** getLoginUid under the name that the account screens and the plan message worker use. */
    public static String getLoggedUser() {
        return getLoginUid();
    }

    /** getLoginUid under the name that the main screen uses. */
    public static String getUid() {
        return getLoginUid();
    }

    /** Whether the user has VIP; with includeTrial, a trial counts too. */
    public static boolean isVip(boolean includeTrial) {
        return includeTrial ? app.vip.VipGate.isVipOrTrial() : app.vip.VipGate.isVip();
    }

    /**
     * An empty or null account clears both keys even if a uid was passed; otherwise both are
     * overwritten together.
     */
    public static void saveLogin(String account, String uid) {
        if (!TextUtils.isEmpty(account)) {
            putString("auto_login", account);
            putString("key_login_uid", uid);
        } else {
            remove("auto_login");
            remove("key_login_uid");
        }
    }

    /**
     * Only the first non-empty token stamps a time; later tokens keep the original stamp. An empty
     * token clears it, so the next token starts a fresh time.
     */
    public static void updateFcmTokenTime(String token) {
        if (!TextUtils.isEmpty(token)) {
            if (getFcmTokenTime() == 0) {
                putLong("key_fcm_token_time", System.currentTimeMillis());
            }
        } else {
            remove("key_fcm_token_time");
        }
    }

    public static long getFcmTokenTime() {
        return getLong("key_fcm_token_time");
    }

    public static String getAutoLogin() {
        return getStringOrDefault("auto_login", "");
    }

    public static void saveGooglePlayServiceErrorVersion(Context context) {
        putInt("key_google_play_service_error_show_version", DeviceInfoKt.getVersionCode(context));
    }

    /**
     * True while the saved version code is at least the current one. Example: saved 120, app
     * updated to 121, so 120 >= 121 fails and the error shows again until
     * saveGooglePlayServiceErrorVersion runs.
     */
    public static boolean isGooglePlayServiceErrorAcknowledged(Context context) {
        return getIntOrDefault("key_google_play_service_error_show_version", 0) >= DeviceInfoKt.getVersionCode(context);
    }

    public static void setRingtoneImUriOrKey(String uriOrKey) {
        putString("key_ringtone_im_uri_or_key", uriOrKey);
    }

    public static String getRingtoneImUriOrKey(Context context) {
        return getStringOrDefault("key_ringtone_im_uri_or_key", ProHelper.getInstance().getDefaultMessageRingtoneUri(context));
    }

    public static void setRingtoneCallUriOrKey(String uriOrKey) {
        putString("key_ringtone_call_uri_or_key", uriOrKey);
    }

    public static String getRingtoneCallUriOrKey(Context context) {
        return getStringOrDefault("key_ringtone_call_uri_or_key", ProHelper.getInstance().getDefaultCallRingtoneUri(context));
    }

    public static void setRingtoneImChannelId(String channelId) {
        putString("key_ringtone_im_channel_id", channelId);
    }

    public static String getRingtoneImChannelId(Context context) {
        return getStringOrDefault("key_ringtone_im_channel_id", context.getString(StringIds.default_im_ringtone_channel));
    }

    public static void setRingtoneCallChannelId(String channelId) {
        putString("key_ringtone_call_channel_id", channelId);
    }

    public static String getRingtoneCallChannelId(Context context) {
        return getStringOrDefault("key_ringtone_call_channel_id", context.getString(StringIds.default_call_ringtone_channel));
    }

    public static boolean isEnterButtonToSendMessage() {
        return getBoolean("key_enter_button_to_send_message", false);
    }

    public static void setEnterButtonToSendMessage(boolean send) {
        putBoolean("key_enter_button_to_send_message", send);
    }

    public static boolean isPhoneStatePermissionRequested() {
        return getBoolean("key_phone_state_permission_requested", false);
    }

    public static void markPhoneStatePermissionRequested() {
        putBoolean("key_phone_state_permission_requested", true);
    }

    public static void setStoreChannel(String channel) {
        putString("key_store_channel", channel);
    }

    public static String getStoreChannel() {
        return getString("key_store_channel");
    }

    /**
     * A stored value of 0 or below, including the -1 used when nothing is stored, is treated as
     * missing.
     */
    public static int getSoftInputHeight(Context context) {
        int height = getIntOrDefault("soft_input_height", -1);
        if (height <= 0) {
            // No stored height yet: pick a default from half the reported size
            int smaller = AppUtils.getSecondarySize(context) / 2;
            // Example: a reported size of 2000 gives 1000 > 787, so 787; a size of 1400 gives 700,
            // so 431.
            height = smaller > 787 ? 787 : 431;
        }
        return height;
    }

    public static void setSoftInputHeight(int height) {
        putInt("soft_input_height", height);
    }

    public static String getClickGiftBoxUrl() {
        return getString("key_click_gift_box_url");
    }

    /** The gift box of this URL was opened: its dot is not shown again. */
    public static void markGiftBoxClicked(String url) {
        putString("key_click_gift_box_url", url);
    }

    public static void setThemeKey(String themeKey) {
        // The key depends on the current login uid, so each account keeps its own theme; while
        // logged out the key ends in "@" alone.
        putString("key_theme_key@" + getLoginUid(), themeKey);
    }

    public static String getThemeKey(String defaultValue) {
        return getStringOrDefault("key_theme_key@" + getLoginUid(), defaultValue);
    }

    /**
     * Stored inverted: an absent key reads as true, meaning the handle is shown, and this writes
     * false; removing the key is the way back.
     */
    public static void setSplitHandleDisabled () {
        putBoolean("key_show_split_handle", false);
    }

    public static boolean isSplitHandleDisabled() {
        return !getBoolean("key_show_split_handle", true);
    }

    public static void markExclusiveStickersShown() {
        putBoolean("key_exclusive_stickers_shown", true);
    }

    public static boolean isExclusiveStickersShown() {
        return containsKey("key_exclusive_stickers_shown");
    }

    public static void markShareDialogShownAfter10Messages() {
        putBoolean("showed_share_dialog_after_10_messages_im_group", true);
    }

    public static boolean isShareDialogShownAfter10Messages() {
        return containsKey("showed_share_dialog_after_10_messages_im_group");
    }

    public static void setAudioInputSourceStrategy(int value) {
        putInt("key_audio_input_source_strategy", value);
    }

    public static int getAudioInputSourceStrategy() {
        // With nothing stored this returns the length of INPUT_SOURCES, one past its last index.
        return getIntOrDefault("key_audio_input_source_strategy", AudioEngine.INPUT_SOURCES.length);
    }

    public static void setAudioSamplingStrategy(int value) {
        putInt("key_audio_sampling_strategy", value);
    }

    public static int getAudioSamplingStrategy() {
        // Same pattern as the input source: the default is the length of INPUT_SAMPLE_RATES.
        return getIntOrDefault("key_audio_sampling_strategy", AudioEngine.INPUT_SAMPLE_RATES.length);
    }

    public static boolean isDoodleCustomColorLongPressed() {
        return containsKey("key_doodle_custom_color_long_pressed");
    }

    public static void markDoodleCustomColorLongPressed() {
        putBoolean("key_doodle_custom_color_long_pressed", true);
    }

    public static void markNightVisionDialogShown() {
        putBoolean("key_night_vision_dialog_showed", true);
    }

    public static boolean isNightVisionDialogShown() {
        return containsKey("key_night_vision_dialog_showed");
    }

    public static void setCheckVivoPushChannel(boolean value) {
        putBoolean("key_check_vivo_push_channel", value);
    }

    public static void setRom(String rom) {
        putString("key_rom", rom);
    }

    public static String getRom() {
        return getString("key_rom");
    }

    public static void markDrawOverlayShownTime() {
        putLong("key_draw_overlay_showed_time", System.currentTimeMillis());
    }

    public static boolean isDrawOverlayDue() {
        // A never-marked time reads as 0, so the difference is huge and the overlay is due at
        // once; after markDrawOverlayShownTime it is due again 12 hours later.
        return System.currentTimeMillis() - getLong("key_draw_overlay_showed_time") >= TimeUnit.HOURS.toMillis(12);
    }

    public static void setMediaParseState(int value) {
        putInt("key_media_parse_state", value);
    }

    public static int getMediaParseState() {
        return getIntOrDefault("key_media_parse_state", 0);
    }

    public static void markConnectContactGuideShown() {
        putBoolean("key_connect_contact_guide_show", true);
    }

    public static boolean isConnectContactGuideShown() {
        return containsKey("key_connect_contact_guide_show");
    }

    public static void markBlockStrangersTipShown() {
        putBoolean("key_block_strangers_tip_showed", true);
    }

    public static boolean isBlockStrangersTipShown() {
        return containsKey("key_block_strangers_tip_showed");
    }

    /** The call doodle's one-time tip (CallDoodlePresenter): due until it is marked shown. */
    public static boolean shouldShowTip() {
        return !containsKey("key_doodle_tip_showed");
    }

    public static void markTipShown() {
        putBoolean("key_doodle_tip_showed", true);
    }

    // Upgrades stored settings step by step from the saved schema version to the current one.
    public static void migrate(Context context) {
        // 0 when the key was never written, as on a fresh install, or when init has not run; in
        // the latter case the final putInt is also dropped, so nothing changes.
        int oldVersion = getInt("key_version");
        // Stores already at 27 or above skip everything, including the final write.
        if (oldVersion < 27) {
            // The oldVersion > 0 test makes a fresh install run no steps but still get 27 stamped.
            // Example: oldVersion 20 runs steps 21 through 27 in order; i < 28 includes step 27.
            for (int i = oldVersion + 1; oldVersion > 0 && i < 28; i++) {
                // Step numbers without a case fall to default; each step runs at most once per
                // upgrade.
                switch (i) {
                    case 4:
                        // The getters fill a missing value from the ProHelper default, so a
                        // default equal to either marker string would also be replaced by an empty
                        // string.
                        if ("system_ringtone_none".equals(getRingtoneCallUriOrKey(context)) || "custom_ringtone_key".equals(getRingtoneCallUriOrKey(context))) {
                            setRingtoneCallUriOrKey("");
                        }
                        if ("system_ringtone_none".equals(getRingtoneImUriOrKey(context)) || "custom_ringtone_key".equals(getRingtoneImUriOrKey(context))) {
                            setRingtoneImUriOrKey("");
                        }
                        break;
                    case 5:
                        if (containsKey("key_privacy_policy_agreed")) {
                            // Presence of the old flag becomes a stored agreed policy version,
                            // then the flag is removed so this step finds nothing on a later pass.
                            PrivacyDialogHelper.setAgreedPolicyVersion(220000);
                            remove("key_privacy_policy_agreed");
                        }
                        break;
                    case 7:
                        remove("key_camera_strategy");
                        remove("key_camera_last_used");
                        break;
                    case 8:
                        remove("key_audio_input_strategy");
                        break;
                    case 9:
                        remove("key_camera_last_used");
                        break;
                    case 10:
                        // If the permission is already granted, it is recorded as requested so the
                        // app does not ask again.
                        if (PermissionHelper.Companion.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                            markPhoneStatePermissionRequested();
                        }
                        break;
                    case 11:
                        // Reads the raw value, not the default-filling getter, so a missing key
                        // stays missing; a stored empty value is removed so the getter falls back
                        // to its default.
                        final String ringtoneImUriOrKey = getString("key_ringtone_im_uri_or_key");
                        if (TextUtils.isEmpty(ringtoneImUriOrKey)) {
                            remove("key_ringtone_im_uri_or_key");
                        } else if (Uri.parse(ringtoneImUriOrKey).isRelative()) {
                            putString("key_ringtone_im_uri_or_key", ResourceUriKt.toAndroidResourceUri(ringtoneImUriOrKey.toLowerCase(Locale.US), context));
                        }
                        final String ringtoneCallUriOrKey = getString("key_ringtone_call_uri_or_key");
                        if (TextUtils.isEmpty(ringtoneCallUriOrKey)) {
                            remove("key_ringtone_call_uri_or_key");
                        } else if (Uri.parse(ringtoneCallUriOrKey).isRelative()) {
                            putString("key_ringtone_call_uri_or_key", ResourceUriKt.toAndroidResourceUri(ringtoneCallUriOrKey.toLowerCase(Locale.US), context));
                        }
                        break;
                    case 12:
                        remove("key_support_web_view");
                        remove("key_facebook_data_processing_options_apply");
                        break;
                    case 13:
                        remove("key_navigation_bar_status_info");
                        break;
                    case 14:
                        // Moves the image disk cache from the cache directory to the files
                        // directory; renameTo returns false on failure and the step carries on
                        // either way.
                        final File cacheOldImageDiskCache = new File(context.getCacheDir(), "image_manager_disk_cache");
                        if (cacheOldImageDiskCache.length() > 0) {
                            cacheOldImageDiskCache.renameTo(new File(context.getFilesDir(), "image_manager_disk_cache"));
                        }
                        break;
                    case 15:
                        remove("key_camera_strategy");
                        break;
                    case 16:
                        remove("key_login_timestamp");
                        break;
                    case 17:
                        remove("key_camera_strategy");
                        remove("key_camera_last_used");
                        remove("key_qr_decode_fail_reported_V2");
                        break;
                    case 18:
                        remove("key_last_lation_latitude");
                        remove("key_last_lation_longitude");
                        break;
                    case 19:
                        // getExternalFilesDir can return null when external storage is
                        // unavailable; the catch swallows that and any other error, so the step is
                        // skipped but the version is still stamped.
                        try {
                            final File httpcacheOld = context.getExternalFilesDir("httpcache");
                            if (httpcacheOld.length() > 0) {
                                final File httpcache = MediaUtils.getFilesSubDir(context, "httpcache");
                                // An existing target is deleted first so the rename has a free
                                // name to move to.
                                if (httpcache.exists()) {
                                    httpcache.delete();
                                }
                                httpcacheOld.renameTo(httpcache);
                            }
                        } catch (Throwable e) {
                        }
                        break;
                    case 20:
                        remove("key_last_live_location");
                        break;
                    case 21:
                        // Copies the theme only while someone is logged in, because setThemeKey
                        // stores it under the current uid.
                        final String autoLogin = getAutoLogin();
                        if (!autoLogin.isEmpty()) {
                            final String value = JTProfileManager.getInstance().getStringOrDefault("theme", "");
                            if (!TextUtils.isEmpty(value)) {
                                setThemeKey(value);
                            }
                        }
                        break;
                    case 22:
                        remove("version_advanced_close_ads");
                        break;
                    case 23:
                        remove("key_show_notification_noticeable_dialog");
                        break;
                    case 24:
                        // Only values with leading or trailing whitespace are rewritten; already
                        // trimmed values are left alone.
                        final String autoLogin2 = getStringOrDefault("auto_login", "");
                        if (!TextUtils.isEmpty(autoLogin2) && !autoLogin2.equals(autoLogin2.trim())) {
                            final String[] split = autoLogin2.split("\\)");
                            final String kind;
                            final String value;
                            // Example: "email) abc" splits into "email" and " abc", giving
                            // "email)abc"; " 12345 " has no ")" and is treated as a phone number,
                            // giving "12345". A value with two or more ")" also takes the phone
                            // branch.
                            if (split.length == 2) {
                                kind = split[0];
                                value = split[1].trim();
                            } else {
                                kind = "phone";
                                value = autoLogin2.trim();
                            }
                            final String normalized;
                            // Phone logins are stored without a kind prefix; other kinds keep
                            // "kind)" in front of the trimmed value.
                            if ("phone".equals(kind)) {
                                normalized = value;
                            } else {
                                normalized = kind + ")" + value;
                            }
                            putString("auto_login", normalized);
                        }
                        break;
                    case 25:
                        remove("key_enable_floating_windows");
                        break;
                    case 26:
                        remove("af");
                        break;
                    case 27:
                        remove("key_stream_type");
                        break;
                    default:
                        break;
                }
            }
            // Stamped after the loop whether or not any step changed anything, so the steps are
            // not repeated on the next call.
            putInt("key_version", 27);
        }
    }
}
