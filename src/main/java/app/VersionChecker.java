/*
 * Compares the installed app's version name with the channel-specific new and forced version
 * strings from remote config, saves the outcome in AppSettings and tells registered listeners a
 * status code (0 no update, 1 normal update, 2 forced update). startCheck saves a context and, the
 * first time only, registers a ConfigManager listener that reruns checkVersion when this channel's
 * version keys fire. Later queries such as isForcedUpdate, getAvailableUpdate and isVersionIgnored
 * read only the saved values. Version strings are compared part by part on dots, with missing or
 * non-numeric parts counted as 0.
 */
package app;

import account.store.AppSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.config.ConfigManager;
import app.system.AppUtils;

import java.util.ArrayList;
import java.util.Set;

public abstract class VersionChecker {

    /**
     * Shared static registry; addListener skips duplicates and notifyListeners calls the entries
     * in insertion order on the caller's thread.
     */
    public static final ArrayList<VersionListener> listeners = new ArrayList<>();

    /**
     * Replaced on every startCheck; the config listener reads this field when it fires, so it
     * always uses the most recent context.
     */
    private static Context configContext;
    /**
     * Set once under the class lock so that repeated startCheck or refresh calls register only one
     * ConfigManager listener.
     */
    private static boolean configListening;

    public static void startCheck(Context context) {
        // 监听远程配置，动态调整
        synchronized (VersionChecker.class) {
            Context app = context.getApplicationContext();
            // Prefers the application context so that the static field holds the longer-lived
            // context when one exists.
            configContext = app != null ? app : context;
            if (!configListening) {
                configListening = true;
                ConfigManager.addListener(firedKeys -> onRemoteConfigChanged(configContext, firedKeys));
            }
        }
        // 启动检测
        checkVersion(context);
    }

    public static void checkVersion(Context context) {
        String currVer = getCurrentVersion(context);
        // An empty name means the package lookup failed, so nothing is saved and no listener is
        // called.
        if (TextUtils.isEmpty(currVer)) {
            return;
        }

        String channel = AppUtils.getMetaDataString(context, "APP_CHANNEL");
        String newVer = ConfigManager.getString("NewVersion_" + channel);
        String forcedVer = ConfigManager.getString("ForcedVersion_" + channel);
        // Saved before any comparison, even when empty, because getAvailableUpdate later reads
        // this stored value.
        setNewVersion(newVer);

        // 检测强制更新版本
        if (!TextUtils.isEmpty(forcedVer) && compareVersions(currVer, forcedVer) < 0) {
            setForcedVersion(forcedVer);
            notifyListeners(2);
            return;
        }

        // 检测更新
        if (!TextUtils.isEmpty(newVer) && compareVersions(currVer, newVer) < 0) {
            // Clearing the stored forced version makes isForcedUpdate return false until a later
            // check stores one again.
            setForcedVersion("");
            notifyListeners(1);
            return;
        }

        setForcedVersion("");
        notifyListeners(0);
    }

    /**
     * Returns the sign of A minus B. An empty string sorts below any non-empty one. For "1.10"
     * versus "1.9", the first parts tie and 10 beats 9, so the result is positive.
     */
    public static int compareVersions(String versionA, String versionB) {
        if (TextUtils.isEmpty(versionA)) {
            return TextUtils.isEmpty(versionB) ? 0 : -1;
        }

        if (TextUtils.isEmpty(versionB)) {
            return 1;
        }

        String[] aa = versionA.split("\\.");
        String[] ba = versionB.split("\\.");
        int aal = aa.length;
        int bal = ba.length;
        int len = Math.max(aal, bal);
        for (int i = 0; i < len; i++) {
            // Absent trailing parts count as 0, so "2" and "2.0.0" compare equal.
            Integer a = i < aal ? parseVersionPart(aa[i]) : 0;
            Integer b = i < bal ? parseVersionPart(ba[i]) : 0;
            int r = a.compareTo(b);
            if (r != 0) {
                return r;
            }
        }
        return 0;
    }

    public static String getIgnoredVersion() {
        return AppSettings.getStringOrDefault("VersionCheckerIgnoredVersion", "");
    }

    public static boolean isForcedUpdate(Context context) {
        // An empty stored value makes compareVersions return 0 or 1, never negative, so there is
        // then no forced update.
        String forcedVer = AppSettings.getStringOrDefault("VersionCheckerForcedVersionCode", "");
        String currVer = getCurrentVersion(context);
        return compareVersions(currVer, forcedVer) < 0;
    }

    @Nullable
    public static String getAvailableUpdate(Context context) {
        String currVer = getCurrentVersion(context);
        if (TextUtils.isEmpty(currVer)) {
            return null;
        }

        String newVer = getNewVersion();
        if (!TextUtils.isEmpty(newVer) && compareVersions(newVer, currVer) > 0) {
            return newVer;
        }

        return null;
    }

    public static String getNewVersion() {
        return AppSettings.getStringOrDefault("VersionCheckerNewVersion", "");
    }

    public static String getCurrentVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        String ver = null;
        try {
            ver = pm.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        return ver == null ? "" : ver;
    }

    public static void ignoreVersion(String version) {
        setIgnoredVersion(version);
    }

    /**
     * An empty candidate counts as ignored. Otherwise every version at or below the ignored one is
     * suppressed, so ignoring 2.0 also hides 1.9.
     */
    public static boolean isVersionIgnored(String test) {
        if (TextUtils.isEmpty(test)) {
            return true;
        }

        String ignoredVer = getIgnoredVersion();
        if (TextUtils.isEmpty(ignoredVer)) {
            return false;
        }

        return compareVersions(ignoredVer, test) >= 0;
    }

    public static void onRemoteConfigChanged(Context context, Set<String> firedKeys) {
        String channel = AppUtils.getMetaDataString(context, "APP_CHANNEL");
        // An empty key set is treated as a full refresh and always triggers a check.
        if (firedKeys.isEmpty()
                || firedKeys.contains("NewVersion_" + channel)
                || firedKeys.contains("ForcedVersion_" + channel)) {
            checkVersion(context);
        }
    }

    public static boolean hasForcedUpdate(Context context) {
        return isForcedUpdate(context);
    }

    public static void notifyListeners(int code) {
        for (VersionListener vl : listeners) {
            vl.onStatusChanged(code);
        }
    }

    public static void refresh(Context context) {
        startCheck(context);
    }

    public static void addListener(VersionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void setForcedVersion(String version) {
        AppSettings.putString("VersionCheckerForcedVersionCode", version);
    }

    public static void setIgnoredVersion(String version) {
        AppSettings.putString("VersionCheckerIgnoredVersion", version);
    }

    public static void setNewVersion(String version) {
        AppSettings.putString("VersionCheckerNewVersion", version);
    }

    /**
     * A part that fails to parse, such as "3-beta", yields 0 instead of throwing.
     */
    public static Integer parseVersionPart(String part) {
        try {
            return Integer.parseInt(part);
        } catch (Throwable ignored) {

        }

        return 0;
    }

    public static void removeListener(VersionListener listener) {
        listeners.remove(listener);
    }

    public interface VersionListener {
        //    0: 无更新
        //    1: 普通更新
        //    2: 强制更新
        void onStatusChanged(int status);
    }
}
