package app.util2;

import android.os.Build;

/**
 * Static helpers only; every check goes through getSdkInt.
 */
public abstract class SdkVersion {

    /** @see Build.VERSION#SDK_INT */
    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    /** @see Build.VERSION#SDK_INT */
    public static boolean isAtLeastSdk(int sdk) {
        // Inclusive comparison: on API 29, isAtLeastSdk(29) is true.
        return getSdkInt() >= sdk;
    }

    public static boolean isAtLeastNougat() {
        return isAtLeastSdk(Build.VERSION_CODES.N);
    }

    public static boolean isAtLeastOreo() {
        return isAtLeastSdk(Build.VERSION_CODES.O);
    }

    public static boolean isAtLeastPie() {
        return isAtLeastSdk(Build.VERSION_CODES.P);
    }

    public static boolean isAtLeastAndroid10() {
        return isAtLeastSdk(Build.VERSION_CODES.Q);
    }


    public static boolean isAtLeastAndroid11() {
        return isAtLeastSdk(Build.VERSION_CODES.R);
    }

    public static boolean isAtLeastAndroid12() {
        return isAtLeastSdk(Build.VERSION_CODES.S);
    }

    /**
     * @see Build.VERSION_CODES#TIRAMISU
     */
    public static boolean isAtLeastAndroid13() {
        // 33 is the same value as the TIRAMISU constant.
        return isAtLeastSdk(33);
    }

    /**
     * @see Build.VERSION_CODES#UPSIDE_DOWN_CAKE
     */
    public static boolean isAtLeastAndroid14() {
        // 34 is the same value as the UPSIDE_DOWN_CAKE constant.
        return isAtLeastSdk(34);
    }

    // The same checks under the names that other callers use.
    public static boolean isAtLeastO() { return isAtLeastOreo(); }
    public static boolean isAtLeastP() { return isAtLeastPie(); }
    public static boolean isAtLeastTiramisu() { return isAtLeastAndroid13(); }

    /** Notification settings moved to per-channel screens with Android 8. */
    public static boolean isHighVersion() { return isAtLeastOreo(); }

    /** Android 12 draws the launch splash itself. */
    public static boolean hasSystemSplash() { return isAtLeastAndroid12(); }

    /** Before Android 12 the launch splash comes from the splash theme. */
    public static boolean hasSplashTheme() { return !hasSystemSplash(); }
}
