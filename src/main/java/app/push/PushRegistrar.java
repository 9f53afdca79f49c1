/*
 * Registers the device for Firebase Cloud Messaging and passes the token to MtcCli. start checks
 * consent and an availability code, then fetches the token asynchronously. A successful fetch goes
 * to sendTokenToBackend, which builds a JSON parameter set. The static registered flag guards
 * start and stop, and stop can also delete the token.
 */
package app.push;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.cyvabex.cloud.lemon.MtcCli;
import com.cyvabex.cloud.lemon.MtcConstants;

import account.store.AppSettings;

import app.ads.consent.AdsConsent;
import app.notify.NotifyPayloadBuilder;
import app.res.StringIds;
import app.util2.AppPlatformKt;
import app.util2.LiveLocationConfig;
import app.util2.LogUtil;

import org.json.JSONObject;

public abstract class PushRegistrar {

    private static final String TAG = "JTPush.GCM";
    /**
     * Set by start once a fetch is requested and cleared by stop.
     */
    public static boolean registered;

    public static void fetchRegToken(Context context) {
        LogUtil.debug(TAG, "fetchingRegToken");
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> onTokenFetched(context, task));
    }

    public static void onTokenFetched(Context context, Task task) {
        if (task.isSuccessful()) {
            // The result is cast to String, and the token is sent from within the Task's
            // completion listener.
            String token = (String) task.getResult();
            LogUtil.debug(TAG, "fetchingRegToken ok");
            sendTokenToBackend(context, token);
        } else {
            Exception e = task.getException();
            if (e != null) {
                LogUtil.errorWithThrowable(TAG, "fetchingRegToken fail", e);
            } else {
                LogUtil.error(TAG, "fetchingRegToken fail:no reason");
            }
        }
    }

    public static void onTokenDeleted(Task task) {
        LogUtil.debug(TAG, "deleteRegToken ok");
        // The task's outcome is not checked; the stored token time is cleared by passing null
        // whenever the deletion completes.
        AppSettings.updateFcmTokenTime(null);
    }

    public static void sendTokenToBackend(Context context, String token) {
        try {
            // The same value, as the string "2419200", is passed to each NotifyPayloadBuilder call
            // below.
            int ttl = 2419200;
            String ttlStr = String.valueOf(ttl);
            JSONObject payload = new JSONObject();
            payload.put("Notify.GCM.SenderId", context.getString(StringIds.gcm_sender_id));
            payload.put("Notify.GCM.RegId", token);
            NotifyPayloadBuilder.putInvite(payload, "GCM", ttlStr);
            NotifyPayloadBuilder.putTextMessage(payload, "GCM", ttlStr);
            NotifyPayloadBuilder.putMessageInfos(payload, "GCM", ttlStr);
            NotifyPayloadBuilder.putGroupUpdate(payload, "GCM", ttlStr);
            NotifyPayloadBuilder.putSystemInfos(payload, "GCM", ttlStr);
            // An extra empty system-info entry is added only when the moment privacy terms are not
            // approved.
            if (!JTProfileManager.getInstance().isMomentPrivacyApproved()) {
                NotifyPayloadBuilder.putSystemInfoEmpty(payload, "GCM");
            }
            NotifyPayloadBuilder.putP2PApplySystem(payload, "GCM", ttlStr);
            if (AppPlatformKt.isAlwaysEnabled()) {
                NotifyPayloadBuilder.putOrgInviteSystem(payload, "GCM", ttlStr);
            }
            NotifyPayloadBuilder.putJtSmsAndLiveLocation(payload, "GCM", ttlStr);
            // Only a return of MtcConstants.ZOK counts as success. Any other code, or any
            // Throwable thrown while building the JSON or calling the client, is logged and does
            // not reach the listener.
            if (MtcCli.Mtc_CliSetPushParm(payload.toString()) == MtcConstants.ZOK) {
                LogUtil.debug(TAG, "sendTokenToBackend ok");
            } else {
                LogUtil.error(TAG, "sendTokenToBackend fail");
            }
        } catch (Throwable e) {
            LogUtil.errorWithThrowable(TAG, "sendTokenToBackend fail", e);
        } finally {
            // Runs on every path, so the token is recorded even when sending it failed.
            AppSettings.updateFcmTokenTime(token);
        }
    }

    /**
     * Returns true at once if already registered; otherwise needs personalized ads consent and an
     * available code of ConnectionResult.SUCCESS.
     */
    public static boolean start(Context context) {
        if (registered) {
            return true;
        }
        if (!AdsConsent.isPersonalizedAds()) {
            return false;
        }
        try {
            int availableCode = LiveLocationConfig.instance.getAvailableCode();
            if (availableCode == ConnectionResult.SUCCESS) {
                fetchRegToken(context);
                // The flag is set once the fetch is requested, before any token arrives, so after
                // a failed fetch later start calls still return true until stop runs.
                registered = true;
                return true;
            }
            LogUtil.error(TAG, "invalid available code - " + availableCode);
            return false;
        } catch (Throwable e) {
            LogUtil.errorWithThrowable(TAG, "start fail", e);
            return false;
        }
    }

    public static boolean stop(boolean deleteToken) {
        // Deletion is requested whatever the value of registered, but only with personalized-ads
        // consent. The return value reports only whether the flag was set.
        if (deleteToken) {
            if (AdsConsent.isPersonalizedAds()) {
                FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener(task -> onTokenDeleted(task));
            }
        }
        if (!registered) {
            return false;
        }
        registered = false;
        LogUtil.debug(TAG, "stop");
        return true;
    }
}
