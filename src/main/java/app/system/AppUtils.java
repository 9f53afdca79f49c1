/*
 * Static helpers used across screens and services: toolbar and menu setup, recursive enabling of
 * views and removal of preferences, guarded service start and stop, screen metrics, process and
 * network lookups, SIM and phone-number checks, display-name resolution through the friend store,
 * and small bit, matrix and file helpers. Most methods stand alone. The toolbar methods, the
 * service-start variants and the cached size getters behind scaleForScreen call each other as
 * noted at each one. Several lookups swallow every Throwable and return false, null or an empty
 * string instead of throwing.
 */
package app.system;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Matrix;
import android.os.BaseBundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import com.zenrimex.cyvabex.JTApp;
import com.zenrimex.cyvabex.contact.ContactInfo;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.DeviceInfoKt;
import com.zenrimex.cyvabex.model.Person;

import app.friend2.FriendNames;
import app.friend2.FriendOps;

import io.realm.Realm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import app.res.ResourceIdsPrimary;
import app.res.ViewIds;

import app.util2.DensityUtils;
import app.util2.SdkVersion;
import app.util2.SystemServices;
import app.util2.LogUtil;
import app.util2.MtcUserUtils;

import app.util2.ColorUtils;

public abstract class AppUtils {

    /**
     * Does nothing when the activity has no support action bar, so it only takes effect once a
     * toolbar has been installed with setSupportActionBar.
     */
    public static void setActivityTitle(AppCompatActivity activity, CharSequence title) {
        ActionBar ab = activity.getSupportActionBar();
        if (ab != null) {
            ab.setTitle(title);
        }
    }

    /**
     * Needs a Toolbar with the id ViewIds.toolbar in the activity's layout; a null activity or a
     * missing toolbar returns silently. Navigation setup runs first because the title goes to the
     * support action bar, which exists only after setSupportActionBar has been called.
     */
    public static void setupToolbar(AppCompatActivity activity, String title, int icon) {
        if (activity == null) {
            return;
        }

        Toolbar toolbar = activity.findViewById(ViewIds.toolbar);
        if (toolbar == null) {
            return;
        }

        setupToolbarNavigation(activity, toolbar, icon);
        setActivityTitle(activity, title);
    }

    public static void setupToolbarTitle(AppCompatActivity activity, String title) {
        setupToolbar(activity, title, 0);
    }

    /**
     * Installs the toolbar as the action bar and shows the up arrow. An icon of 0 or below keeps
     * the default indicator, and any positive resource id replaces it.
     */
    public static void setupToolbarNavigation(AppCompatActivity activity, Toolbar toolbar, int icon) {
        activity.setSupportActionBar(toolbar);
        ActionBar ab = activity.getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            if (icon > 0) {
                ab.setHomeAsUpIndicator(icon);
            }
        }
    }

    /**
     * Depth-first: each nested group is searched before the next sibling, and only the first
     * preference whose key matches is removed, returning true at once. TextUtils.equals treats two
     * nulls as equal, so a null key removes the first preference that has no key.
     */
    public static boolean removePreferenceByKey(PreferenceGroup preferenceGroup, String key) {
        int count = preferenceGroup.getPreferenceCount();
        for (int i = 0; i < count; ++i) {
            Preference preference = preferenceGroup.getPreference(i);

            if (TextUtils.equals(key, preference.getKey())) {
                preferenceGroup.removePreference(preference);
                return true;
            }

            if (preference instanceof PreferenceGroup) {
                if (removePreferenceByKey((PreferenceGroup) preference, key)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static void setViewsEnabled(boolean enabled, View... views) {
        for (View view : views) {
            setViewEnabledRecursive(view, enabled);
        }
    }

    /**
     * Only leaf views change state: a ViewGroup is walked into, but its own enabled flag is never
     * set. Null children are skipped.
     */
    public static void setViewEnabledRecursive(View v, boolean enable) {
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); ++i) {
                setViewEnabledRecursive(g.getChildAt(i), enable);
            }
        } else if (v != null) {
            v.setEnabled(enable);
        }
    }

    public static boolean startForegroundServiceSafely(Context context, Intent intent) {
        return startServiceInternal(context, intent, true);
    }

    public static boolean startServiceSafely(Context context, Intent intent) {
        return startServiceInternal(context, intent, false);
    }

    /**
     * A foreground request uses startForegroundService on API 26 and up; below that, or when
     * isForeground is false, startService is used, so a foreground request on API 25 goes through
     * startService. Any Throwable is logged under "JTError" and returned as false.
     */
    public static boolean startServiceInternal(Context context, Intent intent, boolean isForeground) {
        boolean result = true;
        try {
            if (isForeground && SdkVersion.isAtLeastO()) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Throwable ex) {
            result = false;
            LogUtil.errorWithThrowable("JTError", "startService fail", ex);
        }
        return result;
    }

    public static boolean startServiceByClass(Context context, Class serviceClass) {
        return startServiceSafely(context, new Intent(context, serviceClass));
    }

    public static void stopServiceSafely(Context context, Intent intent) {
        try {
            context.stopService(intent);
        } catch (Throwable ignored) {
        }
    }

    public static void tintMenuIcons(Context context, Menu menu) {
        tintMenu(menu, DensityUtils.resolveColorAttr(context, ResourceIdsPrimary.accentColor));
    }

    /**
     * Only the menu's top-level items are tinted; items inside submenus keep their icons
     * unchanged.
     */
    public static void tintMenu(Menu menu, int color) {
        if (menu == null) {
            return;
        }

        for (int i = 0; i < menu.size(); ++i) {
            MenuItem item = menu.getItem(i);
            MenuItemCompat.setIconTintList(item, ColorStateList.valueOf(color));
        }
    }

    /**
     * Passes an alpha factor of 1.0 when enabled and 0.5 when disabled to ColorUtils.withAlpha, so
     * disabled icons are drawn dimmed.
     */
    public static void enableMenuItem(MenuItem item, int color, boolean enabled) {
        item.setEnabled(enabled);
        int c = ColorUtils.withAlpha(color, enabled ? 1.0f : 0.5f);
        MenuItemCompat.setIconTintList(item, ColorStateList.valueOf(c));
    }

    public static void setMenuItemVisible(Menu menu, int id, boolean visible) {
        if (menu == null) {
            return;
        }
        MenuItem item = menu.findItem(id);
        if (item == null) {
            return;
        }
        item.setVisible(visible);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        SystemServices.getWindowManager(context).getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static String getInstallerPackage(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.getInstallerPackageName(context.getPackageName());
    }

    /**
     * Returns the first address that is neither loopback nor link-local, in enumeration order, so
     * it may be IPv4 or IPv6. Returns null when there is none or when the lookup throws, including
     * when getNetworkInterfaces gives null.
     */
    public static InetAddress getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        return inetAddress;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Reads a meta-data string from the manifest's application element. Returns null when there is
     * no metadata, when the key is absent, or when the package lookup fails.
     */
    public static String getMetaDataString(Context context, String key) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            BaseBundle metaData = ai.metaData;
            if (metaData != null) {
                return metaData.getString(key);
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * The name starts as fallbackName. It is replaced by the contact's name for a "phone" id that
     * has contactInfo, and then by the friend's display name whenever FriendOps returns a friend.
     * uri stays null unless both idType and idValue are given. An empty final name, such as an
     * empty contact or friend name, yields fallbackName.
     */
    public static String resolveDisplayName(Realm realm, String accountId, String idType, String idValue, ContactInfo contactInfo, String fallbackName) {
        String displayName = fallbackName;
        if ("phone".equals(idType) && contactInfo != null) {
            displayName = contactInfo.getName();
        }

        String uri = null;
        if (idValue != null && idType != null) {
            uri = MtcUserUtils.formatUserUri(idType, idValue);
        }
        Person person = Person.create(uri, accountId, displayName);

        ServerFriend friend = FriendOps.findOrCreateFriend(realm, person);
        if (friend != null) {
            displayName = FriendNames.getDisplayName(friend);
        }

        return TextUtils.isEmpty(displayName) ? fallbackName : displayName;
    }

    /**
     * /proc/<pid>/cmdline has no newline, so readLine returns its whole content. trim strips
     * leading and trailing characters at or below a space, which includes trailing NULs. Returns
     * "" when the file can't be read, and null when it is empty, since readLine then returns null.
     */
    public static String readProcessCmdline(int pid) {
        try {
            final String path = "/proc/" + pid + "/cmdline";
            try (BufferedReader reader = new BufferedReader(new FileReader(path));) {
                String cmdline = reader.readLine();
                if (!TextUtils.isEmpty(cmdline)) {
                    cmdline = cmdline.trim();
                }
                return cmdline;
            }
        } catch (Throwable ignored) {
        }
        return "";
    }

    /**
     * Three sources, each used only when the one before gives nothing: Application.getProcessName
     * on API 28 and up, then the ActivityManager entry whose pid matches this process, then the
     * /proc cmdline.
     */
    public static String getCurrentProcessName(Context context) {
        if (SdkVersion.isAtLeastP()) {
            return Application.getProcessName();
        }

        int pid = android.os.Process.myPid();
        ActivityManager am = SystemServices.getActivityManager(context);
        List<ActivityManager.RunningAppProcessInfo> processes = null;
        // A failure here leaves processes null, so the loop is skipped and the cmdline fallback
        // runs.
        try {
            processes = am.getRunningAppProcesses();
        } catch (Throwable ignored) {
        }
        for (int i = 0; processes != null && i < processes.size(); ++i) {
            if (processes.get(i).pid == pid) {
                return processes.get(i).processName;
            }
        }
        return readProcessCmdline(pid);
    }

    public static DisplayMetrics getRealDisplayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        SystemServices.getWindowManager(context).getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }

    /**
     * Set by the first getSecondarySize call and never refreshed afterwards; -1 means not yet
     * measured.
     */
    public static int secondarySize = -1;

    /**
     * Stores the real height in portrait and the real width in landscape, so a 1080x2400 phone
     * stores 2400 whichever way it was held at the first call. Later rotations don't change the
     * value.
     */
    public static int getSecondarySize(Context context) {
        if (secondarySize == -1) {
            if (DensityUtils.isLandscape(context)) {
                secondarySize = getRealDisplayMetrics(context).widthPixels;
            } else {
                secondarySize = getRealDisplayMetrics(context).heightPixels;
            }
        }
        return secondarySize;
    }

    public static int primarySize = -1;

    /**
     * The mirror of getSecondarySize: the real width in portrait and the real height in landscape,
     * for example 1080 on a 1080x2400 screen. It is cached in primarySize the same way.
     */
    public static int getPrimarySize(Context context) {
        if (primarySize == -1) {
            if (DensityUtils.isLandscape(context)) {
                primarySize = getRealDisplayMetrics(context).heightPixels;
            } else {
                primarySize = getRealDisplayMetrics(context).widthPixels;
            }
        }
        return primarySize;
    }

    /**
     * Example: pixel 1000 on 1080x2400 gives 1000*1080 = 1080000, /2400 = 450, /16 = 28, *16 =
     * 448. Math.min and Math.max keep the ratio at or below 1 whichever cached size is larger.
     * Because pixel is a long, the products are computed as long.
     */
    public static long scaleForScreen(Context context, long pixel) {
        int primarySize = getPrimarySize(context);
        int secondarySize = getSecondarySize(context);
        int max = Math.max(primarySize, secondarySize);
        int min = Math.min(primarySize, secondarySize);
        // Scaled by the screen's aspect ratio and rounded down to a multiple of 16
        return pixel * min / max / 16 * 16;
    }

    /**
     * True only for SIM_STATE_READY; absent, locked and every other state give false.
     */
    public static boolean isSimReady(Context context) {
        TelephonyManager tm = SystemServices.getTelephonyManager(context);
        int simState = tm.getSimState();
        return simState == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * Returns null when TelephonyManager gives null. Otherwise the text "null" is removed, letters
     * are uppercased, and copying stops at the first non-letter: "us" gives "US", "gb,ie" gives
     * "GB".
     */
    public static String getSimCountryCode(Context context) {
        TelephonyManager telephonyManager = SystemServices.getTelephonyManager(context);
        String countryCode = telephonyManager.getSimCountryIso();
        if (countryCode != null) {
            countryCode = countryCode.replace("null", "");
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < countryCode.length(); ++i) {
                char ch = Character.toUpperCase(countryCode.charAt(i));
                if (ch >= 'A' && ch <= 'Z') {
                    sb.append(ch);
                } else {
                    break;
                }
            }
            countryCode = sb.toString();
        }
        return countryCode;
    }

    /**
     * Checks only the process whose name equals the package name and counts IMPORTANCE_FOREGROUND
     * or IMPORTANCE_FOREGROUND_SERVICE as foreground. Throws NullPointerException when no
     * ActivityManager is available; a null process list gives false.
     */
    public static boolean isAppInForeground() {
        boolean ret = false;
        ActivityManager am = SystemServices.getActivityManager(JTApp.context);
        Objects.requireNonNull(am);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = DeviceInfoKt.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * True only when every bit of mask is set in value: with value 6 (0110), mask 2 gives true and
     * mask 3 gives false. A mask of 0 always gives true.
     */
    public static boolean hasFlag(int value, int mask) {
        return (value & mask) == mask;
    }

    /**
     * Produces " CyvaBex/android.<versionCode> (<channel>)" with a leading space. If the
     * APP_CHANNEL metadata is missing, StringBuilder appends the text "null".
     */
    public static String getUserAgent(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(" CyvaBex/android.");
        sb.append(DeviceInfoKt.getVersionCode(context));
        sb.append(" ");
        sb.append("(");
        sb.append(AppUtils.getMetaDataString(context, "APP_CHANNEL"));
        sb.append(")");
        return sb.toString();
    }

    public static boolean isJtAppReady() {
        return JTApp.isReady();
    }

    public static boolean isRootActivity(Activity activity) {
        return activity.isTaskRoot();
    }

    /**
     * With a null default region, libphonenumber parses only numbers in international form
     * beginning with '+'. Any parse failure or other Throwable gives false.
     */
    public static boolean isValidPhoneNumber(String phone) {
        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            return util.isValidNumber(util.parse(phone, null));
        } catch (Throwable ignored) {
        }
        return false;
    }

    public static Matrix createOrientationMatrix(int orientation, int width, int height) {
        // Any orientation other than 1, 2 or 3, including 0, returns the identity. Example for 1
        // with width 100 and height 50: corner (0, 50) moves to (0, 0), and corner (100, 0) goes
        // to (100, -50) and then rotates to (50, 100), so the image spans 0..50 by 0..100.
        Matrix matrix = new Matrix();
        // 1, 2 and 3 rotate by 90, 180 and 270 degrees. The corner that the turn brings to the
        // top left is first moved onto the origin, so the result fills the rotated bounds.
        switch (orientation) {
            case 1:
                matrix.postTranslate(0, -height);
                matrix.postRotate(90);
                break;
            case 2:
                matrix.postTranslate(-width, -height);
                matrix.postRotate(180);
                break;
            case 3:
                matrix.postTranslate(-width, 0);
                matrix.postRotate(-90);
                break;
        }
        return matrix;
    }

    /**
     * Deletes children depth-first and stops at the first child that fails, returning false and
     * leaving the rest in place. A null listFiles result counts as an empty directory.
     */
    public static boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] fs = file.listFiles();
            for (int i = 0; fs != null && i < fs.length; ++i) {
                File f = fs[i];
                if (!deleteRecursively(f)) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    /** "+44 (20) 7946-0000" gives "442079460000". */
    public static String digitsOnly(String text) {
        return text.replaceAll("[^0-9]", "");
    }

    /** The online config can keep the client from suspending after the app goes to the background. */
    public static boolean isBackgroundTimerDisabled() {
        return app.config.ConfigManager.getBoolean("disableBackgroundTimer", false);
    }
}
