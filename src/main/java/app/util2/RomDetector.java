/*
 * Identifies the device's vendor and system image. Build values are lower-cased once at class
 * load. The static block then reads two system properties, first from build.prop (only below Oreo)
 * and otherwise through reflection on SystemProperties.get. The brand and model checks test
 * substrings of those cached values. isRestrictedRom depends on the static block having found the
 * version property.
 */
package app.util2;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.Properties;

public abstract class RomDetector {
    private static final String TAG = "MUIDeviceHelper";
    /**
     * The key for ro.build.display.id, whose value fills miuiDisplayId.
     */
    private static final String MEIZU = "ro.build.display.id";
    private static final String MIUI = "ro.miui.ui.version.name";
    public static String miuiVersionName;
    public static String miuiDisplayId;
    public static boolean miuiDetected = false;
    public static boolean miuiChecked = false;

    public static final String[] meizuModels = {"m9", "mx"};

    /**
     * Lower-casing here lets every later contains check match regardless of vendor capitalization.
     */
    public static final String manufacturer = Build.MANUFACTURER.toLowerCase();
    public static final String model = Build.MODEL.toLowerCase();
    public static final String brand = Build.BRAND.toLowerCase();
    public static final String board = Build.BOARD.toLowerCase();

    static {
        Properties props = new Properties();
        // From Oreo on, props stays empty and every lookup goes through reflection. A failed read
        // is logged, and props also stays empty.
        if (!SdkVersion.isAtLeastOreo()) {
            File file = new File(Environment.getRootDirectory(), "build.prop");
            try (FileInputStream fis = new FileInputStream(file)) {
                props.load(fis);
            } catch (Exception e) {
                LogUtil.error(TAG, "Read file error:" + e.getMessage());
            }
        }
        // Values missing from build.prop are read through the hidden SystemProperties.get.
        try {
            Class clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getDeclaredMethod("get", String.class);
            miuiVersionName = readSystemProperty(props, method, MIUI);
            miuiDisplayId = readSystemProperty(props, method, MEIZU);
        } catch (Exception e) {
            LogUtil.error(TAG, "Read SystemProperties error:" + e.getMessage());
        }

        LogUtil.debug(TAG, "MANUFACTURER=" + manufacturer + ", MODEL=" + model + ", BRAND=" + brand + ", BOARD=" + board + ".");
    }

    public static String getBrand() {
        return brand;
    }

    /**
     * The properties file is checked first, then the static method is invoked with a null
     * receiver. An invocation failure is ignored and yields null; any found value is lower-cased.
     */
    public static String readSystemProperty(Properties props, Method method, String propertyName) {
        String value = props.getProperty(propertyName);
        if (value == null) {
            try {
                value = (String) method.invoke(null, propertyName);
            } catch (Exception ignored) {
            }
        }
        return value == null ? null : value.toLowerCase();
    }

    public static boolean isHuawei() {
        // Honor devices count as Huawei.
        return brand.contains("huawei") || brand.contains("honor");
    }

    public static boolean isOppo() {
        return brand.contains("oppo");
    }

    public static boolean isSamsungFoldable() {
        if (!brand.contains("samsung")) return false;
        // The flip prefixes sm-f9 and sm-w202 are included, so every flip is also foldable. A
        // model such as "sm-f711b" matches through "sm-f7".
        return model.contains("sm-f9")
                || model.contains("sm-w202")
                || model.contains("sm-w90")
                || model.contains("sm-f7")
                || model.contains("sm-w70");
    }

    public static boolean isSamsungFlip() {
        if (!brand.contains("samsung")) return false;
        return model.contains("sm-f9") || model.contains("sm-w202");
    }

    /** MIUI, whose battery rules keep night mode from following battery saver. */
    public static boolean isRestrictedRom() {
        // An empty version string counts as absent, just as null does.
        return miuiVersionName != null && !miuiVersionName.isEmpty();
    }

    public static boolean isRestrictedModel() {
        return isHuawei() || isOppo();
    }
}
