/*
 * Builds a diagnostic archive request for the log directory and passes it to the native archive
 * commit call. The request carries the device id, a memo, and a user id when auto-login is set.
 * The archive name combines the app name, version code, a minute time stamp, a manual marker and
 * an optional tag.
 */
package app.system;

import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.cyvabex.JTApp;
import com.zenrimex.cyvabex.DeviceInfoKt;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.cyvabex.cloud.lemon.MtcAcv;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.cloud.lemon.MtcUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import account.store.AppSettings;

public abstract class LogArchiver {

    public static void uploadArchive(String description, String tag, boolean manualReport) {
        // Flushes buffered logs first, so the archived files include the latest lines.
        MtcUtil.Mtc_AnyLogFlush();

        String archiveName = buildArchiveName(JTApp.context, manualReport, tag);

        JSONObject caseJson = new JSONObject();
        try {
            caseJson.put("ArchiveName", archiveName);
            caseJson.put("DeviceId", DeviceInfoKt.getDeviceId());
            caseJson.put("Memo", description);
            JSONArray paths = new JSONArray();
            paths.put(MtcDelegate.getLogDir(JTApp.context));
            caseJson.put("Paths", paths);

            String autoLogin = AppSettings.getAutoLogin();
            // Phone logins report the account id from the profile manager instead of the stored
            // auto-login value.
            if (!autoLogin.isEmpty()) {
                String idType = MtcUeDb.Mtc_UeDbGetIdTypeX();
                if ("phone".equals(idType)) {
                    String jid = JTProfileManager.getInstance().getCyvabexId();
                    caseJson.put("UserData", jid);
                } else {
                    caseJson.put("UserData", autoLogin);
                }
            }
        } catch (JSONException ignored) {
            // ignore json exception
        }

        MtcAcv.Mtc_AcvCommitJ(0L, caseJson.toString(), manualReport);
    }

    public static String buildArchiveName(Context context, boolean manualReport, String label) {
        String appName = MtcDelegate.getAppName(context);
        String id = String.valueOf(DeviceInfoKt.getVersionCode(context));
        String type = new SimpleDateFormat("yyyyMMdd_HHmm", Locale.US).format(new Date());
        String suffix = manualReport ? "_manual" : "";
        String tag = TextUtils.isEmpty(label) ? "" : String.format("__%s__", label);
        // For a manual report with tag crash, the name has the form
        // app_version_yyyyMMdd_HHmm_manual__crash___a.tgz. A null or empty tag drops the whole tag
        // part.
        return String.format("%s_%s_%s%s%s_a%s", appName, id, type, suffix, tag, ".tgz");
    }
}
