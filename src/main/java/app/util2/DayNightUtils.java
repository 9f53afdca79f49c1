/*
 * Keeps the app's night mode in AppSettings under the "dayNight" key and applies it through
 * AppCompatDelegate. When nothing is stored, getDefaultDayNightMode picks a default from the OS
 * version and device checks.
 */
package app.util2;

import androidx.appcompat.app.AppCompatDelegate;

import account.store.AppSettings;

public abstract class DayNightUtils {

    public static void applyDayNightMode() {
        int mode = getSavedDayNightMode();
        // Skipping the call when the mode already matches avoids setting it again, which AppCompat
        // would apply to activities already running.
        if (AppCompatDelegate.getDefaultNightMode() != mode) {
            AppCompatDelegate.setDefaultNightMode(mode);
        }
    }

    public static int getSavedDayNightMode() {
        return AppSettings.getIntOrDefault("dayNight", getDefaultDayNightMode());
    }

    /**
     * @return  {@link AppCompatDelegate#MODE_NIGHT_FOLLOW_SYSTEM}/{@link AppCompatDelegate#MODE_NIGHT_AUTO_BATTERY}
     */
    public static int getDefaultDayNightMode() {
        // && binds tighter than ||, so Android 10 or later always gets FOLLOW_SYSTEM. Pie gets it
        // only on a restricted ROM or model, and everything else gets AUTO_BATTERY.
        return SdkVersion.isAtLeastAndroid10()
                 || SdkVersion.isAtLeastPie() && (RomDetector.isRestrictedRom() || RomDetector.isRestrictedModel()) ? AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM : AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY;
    }

    public static void saveDayNightMode(int mode) {
        AppSettings.putInt("dayNight", mode);
    }
}
