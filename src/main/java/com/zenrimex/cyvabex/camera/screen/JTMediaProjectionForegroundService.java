/*
 * Runs screen sharing as a foreground service. A caller passes the result code and data Intent
 * from a screen-capture grant to startProjectionIfAllowed. If notification channel 1 is disabled
 * it returns false; otherwise it posts startProjection to the notification thread. startProjection
 * packs both values as extras and starts the service in the foreground with a status notification.
 * onStartCommand reads them back into the fields, and onForegroundStarted turns them into a
 * MediaProjection posted on the EventBus, or stops the service when either is missing.
 */
package com.zenrimex.cyvabex.camera.screen;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import com.zenrimex.cyvabex.base.JTBaseForegroundService;

import account.EventBus;

import app.res.StringRes;

import notification.NotificationHelper;
import notification.NotificationHelper2;
import notification.NotificationThread;

import app.event.ScreenShareEvent;

import app.util2.SystemServices;
import app.util2.LogUtil;

public class JTMediaProjectionForegroundService extends JTBaseForegroundService {
    private static final String TAG = "JTMediaProjectionForegroundService";

    /**
     * Copied from the start Intent in onStartCommand; onForegroundStarted treats 0 as missing.
     */
    public int mResultCode;
    public Intent mIntent;

    public static boolean startProjectionIfAllowed(Context context, int resultCode, Intent intent) {
        if (!NotificationHelper2.isChannelEnabled(context, 1)) {
            return false;
        }
        // True means the start was queued, not that it succeeded; startProjection runs later on
        // the notification thread's handler.
        NotificationThread.INSTANCE.getHandler().post(() -> startProjection(context, resultCode, intent));
        return true;
    }

    public static void requestStopProjection(Context context) {
        NotificationThread.INSTANCE.getHandler().post(() -> stopProjection(context));
    }

    public static void stopProjection(Context context) {
        stopInForeground(context, JTMediaProjectionForegroundService.class);
    }

    @Override
    public int getNotificationId() {
        return 190740;
    }

    public static void startProjection(Context context, int resultCode, Intent data) {
        // These extra keys must match the ones onStartCommand reads, or the service sees a result
        // code of 0 and a null Intent.
        Intent intent = new Intent()
                .putExtra("extra_result_code", resultCode)
                .putExtra("extra_intent", data);
        Notification notification = NotificationHelper.baseBuilder(context, 1,
                        context.getString(StringRes.screenShareTitle),
                        context.getString(StringRes.screenShareContent),
                        System.currentTimeMillis())
                .setCategory("status")
                .setForegroundServiceBehavior(1)
                .build();
        startInForeground(context, JTMediaProjectionForegroundService.class, intent, notification);
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public void onForegroundStarted(Intent intent) {
        // getMediaProjection needs both values; with either one missing, each missing value is
        // logged and the service stops without posting an event.
        if (mResultCode != 0 && mIntent != null) {
            MediaProjectionManager mediaProjectionManager = SystemServices.getMediaProjectionManager(getApplicationContext());

            MediaProjection mediaProjection = mediaProjectionManager.getMediaProjection(mResultCode, mIntent);
            EventBus.INSTANCE.post(new ScreenShareEvent(true, mediaProjection));
            return;
        }
        if (mResultCode == 0) {
            LogUtil.error(TAG, "resultCode invalid");
        }
        if (mIntent == null) {
            LogUtil.error(TAG, "intent is null");
        }
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stored before delegating to super, so the fields already hold this command's values when
        // the base class handles it; missing extras give 0 and null.
        mResultCode = intent.getIntExtra("extra_result_code", 0);
        mIntent = intent.getParcelableExtra("extra_intent");
        return super.onStartCommand(intent, flags, startId);
    }
}
