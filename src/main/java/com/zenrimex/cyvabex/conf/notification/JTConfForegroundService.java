/*
 * Shows an ongoing conference notification through a foreground service and lets only one
 * conference number own it at a time. requestStart and requestStop (or their start/stop aliases)
 * run their checks on the caller's thread and update the static confNumber. They then post
 * startService or stopServiceByNumber to the NotificationThread handler, so starts and stops run
 * there in the order they were posted.
 */
package com.zenrimex.cyvabex.conf.notification;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.zenrimex.cyvabex.base.JTBaseForegroundService;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;

import app.NotificationInfo;

import app.res.StringIds;

import notification.NotificationHelper;
import notification.NotificationHelper2;
import notification.NotificationThread;

import util.PermissionHelper;
import app.util2.LogUtil;

public class JTConfForegroundService extends JTBaseForegroundService {

    private static final String TAG = "JTConfForegroundService";
    public static String confNumber;

    public JTConfForegroundService() {
    }

    @Override
    public int getNotificationId() {
        return 190728;
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    /**
     * 启动会议前台服务。
     */
    public static void requestStart(Context context, ConfInfo info) {
        // Channel 3 is the same channel startService builds the notification on. If it is
        // disabled, nothing starts and confNumber is left as it was.
        if (!NotificationHelper2.isChannelEnabled(context, 3)) {
            LogUtil.error(TAG, "startService fail, channel not enable:" + info.getConfNumber());
            return;
        }
        // A different conference already owns the service, so this request is dropped. A repeat
        // for the same number passes and re-posts startService: with "100" held, a request for
        // "100" continues and one for "200" returns here.
        if (confNumber != null && !TextUtils.equals(confNumber, info.getConfNumber())) {
            LogUtil.debug(TAG, "startService duplicated, confNumber:" + confNumber + "->" + info.getConfNumber());
            return;
        }
        confNumber = info.getConfNumber();
        // When isForegroundAllowed() is true, the start is refused without the RECORD_AUDIO
        // permission.
        if (isForegroundAllowed() && !PermissionHelper.Companion.hasPermission(context, Manifest.permission.RECORD_AUDIO)) {
            LogUtil.error(TAG, "startService fail, no permission:" + info.getConfNumber());
            return;
        }
        NotificationThread.INSTANCE.getHandler().post(() -> startService(info, context));
    }

    public static void startService(ConfInfo info, Context context) {
        NotificationInfo notificationInfo = new NotificationInfo(info);
        String title = notificationInfo.getTitle();
        // Uids that are not special get the generic text, and special ones are split into video or
        // voice.
        String desc = context.getString(!info.isSpecialUid() ?
                StringIds.conferenceGeneric :
                (info.isVideo() ? StringIds.videoConference : StringIds.voiceConference));

        PendingIntent contentIntent = notificationInfo.createContentIntent(context);
        NotificationCompat.Builder builder = NotificationHelper.baseBuilder(context, 3, title,
                desc, System.currentTimeMillis())
                .setTicker(desc)
                .setOngoing(true)
                .setAutoCancel(false)
                .setContentIntent(contentIntent)
                .setCategory("call")
                .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);
        LogUtil.debug(TAG, "startService confNumber:" + info.getConfNumber());

        // Under isForegroundAllowed() and without CAMERA permission, the service starts with the
        // microphone type only. Every other case uses the untyped start.
        if (isForegroundAllowed() && !PermissionHelper.Companion.hasPermission(context, Manifest.permission.CAMERA)) {
            startInForegroundWithType(context, JTConfForegroundService.class,
                    new Intent(), builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
        } else {
            startInForeground(context, JTConfForegroundService.class,
                    new Intent(), builder.build());
        }
    }

    // ConfManager's and ConfInfo's names for requestStart and requestStop.

    public static void start(Context context, ConfInfo info) {
        requestStart(context, info);
    }

    public static void stop(Context context, String number) {
        requestStop(context, number);
    }

    /**
     * 结束会议前台服务。
     */
    public static void requestStop(Context context, String number) {
        // TextUtils.equals treats two nulls as equal, so a null number with no active conference
        // still posts a stop. Any other mismatch leaves the current conference's service running.
        if (!TextUtils.equals(confNumber, number)) {
            LogUtil.debug(TAG, "stopService fail, confNumber:" + confNumber + "->" + number);
            return;
        }
        confNumber = null;
        NotificationThread.INSTANCE.getHandler().post(() -> stopServiceByNumber(number, context));
    }

    public static void stopServiceByNumber(String confNumber, Context context) {
        LogUtil.debug(TAG, "stopService confNumber:" + confNumber);
        // The number is only logged, and the service class is stopped whichever conference it
        // showed.
        stopInForeground(context, JTConfForegroundService.class);
    }
}
