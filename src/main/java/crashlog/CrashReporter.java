/*
 * Sets up crash reporting through the Bugly CrashReport library and forwards log lines and caught
 * exceptions to it. initCrashReport fills a UserStrategy with device, package, version and channel
 * data, picks the app id for the current channel mode and installs CrashCallback. CrashCallback
 * writes each crash stack to a timestamped file and adds the memory class for out-of-memory
 * crashes.
 */
package crashlog;

import android.app.ActivityManager;
import android.content.Context;

import com.zenrimex.cyvabex.CredentialHolder;
import com.zenrimex.cyvabex.DeviceInfoKt;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.system.FileUtils;
import app.system.MtcDelegate;

import app.util2.StoreChannel;
import app.util2.SystemServices;

public abstract class CrashReporter {

    public static void initCrashReport(Context context) {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setDeviceID(DeviceInfoKt.resolveDeviceId(context));
        strategy.setAppPackageName(DeviceInfoKt.getPackageName(context));
        // The version reported is the numeric version code turned into a string.
        strategy.setAppVersion(String.valueOf(DeviceInfoKt.getVersionCode(context)));
        String channelId = StoreChannel.getChannel();
        strategy.setAppChannel(channelId);

        CrashCallback callback = new CrashCallback(context);
        strategy.setCrashHandleCallback(callback);

        String appId;
        // The app id is read from the credential JSON under a separate key for normal mode, for
        // kids mode and for every other mode.
        if (StoreChannel.isNormalMode()) {
            appId = CredentialHolder.getCredential().optString("bugly_cyvabex");
        } else if (StoreChannel.isKidsMode()) {
            appId = CredentialHolder.getCredential().optString("bugly_kids");
        } else {
            appId = CredentialHolder.getCredential().optString("bugly_family");
        }

        CrashReport.initCrashReport(context, appId, false, strategy);
    }

    /**
     * The startup step: crash reporting starts once privacy consent is recorded.
     */
    public static void initialize(Context context) {
        Logger.initIfNeeded(context);
    }

    public static void setUserId(String uid) {
        CrashReport.setUserId(uid);
    }

    public static void reportThrowable(Throwable throwable) {
        CrashReport.postCatchedException(throwable);
    }

    public static void reportException(String message) {
        CrashReport.postCatchedException(new RuntimeException(message));
    }

    public static void debug(String tag, String message) {
        BuglyLog.d(tag, message);
    }

    public static void error(String tag, String message) {
        BuglyLog.e(tag, message);
    }

    public static void errorWithThrowable(String tag, String message, Throwable throwable) {
        BuglyLog.e(tag, message, throwable);
    }

    public static class CrashCallback extends CrashReport.CrashHandleCallback {

        public final Context context;

        public CrashCallback(Context context) {
            this.context = context;
        }

        /**
         * Uses the pattern yyyy_MM_dd_HH_mm_ss with an English locale, so with version code 42 the
         * path is the crash dir, a separator, then "<timestamp>_42_crash.txt". The resolution is
         * one second, so two crashes in the same second with the same version get the same path.
         */
        public final String buildLogPath() {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.ENGLISH);
            String timestamp = sdf.format(new Date());
            String path = MtcDelegate.getCrashLogDir(context) +
                    File.separator + timestamp + "_" + DeviceInfoKt.getVersionCode(context) + "_crash.txt";
            return path;
        }

        @Override
        public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
            // The stack is written first, so the file exists even if the steps below fail.
            FileUtils.writeTextFile(buildLogPath(), errorStack);

            Map<String, String> map = new HashMap<String, String>();
    
            // The catch-all lets the map still be returned if the ActivityManager lookup or the
            // memory-class read throws.
            try {
                if ("java.lang.OutOfMemoryError".equals(errorType)) {
                    ActivityManager am = SystemServices.getActivityManager(context);
                    int memoryClass = am.getMemoryClass();
                    map.put("MemoryClass", String.valueOf(memoryClass));
                }
            } catch (Throwable e) {
            }

            return map;
        }

        @Override
        public byte[] onCrashHandleStart2GetExtraDatas(int i, String s, String s1, String s2) {
            // No extra binary data is attached to the report.
            return null;
        }
    }
}
