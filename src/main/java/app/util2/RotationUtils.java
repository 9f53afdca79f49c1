/*
 * Answers two rotation questions: whether the user's auto-rotate setting is on, and whether
 * rotation is allowed on this device. The second answer is computed once and kept in a static
 * field.
 */
package app.util2;

import android.content.Context;
import android.provider.Settings;

public abstract class RotationUtils {
    public static boolean isAutoRotateEnabled(Context context) {
        // Starting at 1 makes a missing setting count as auto-rotate enabled.
        int rotation = 1;
        try {
            rotation = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException ignore) {
        }
        return rotation > 0;
    }

    public static Boolean rotationAllowedCache;

    public static boolean isRotationAllowed() {
        // Null means not yet computed; after the first call, the cached Boolean is returned
        // without checking the device again.
        if (rotationAllowedCache == null) {
            rotationAllowedCache = SdkVersion.isAtLeastAndroid10() && RomDetector.isSamsungFoldable();
        }
        return rotationAllowedCache;
    }
}
