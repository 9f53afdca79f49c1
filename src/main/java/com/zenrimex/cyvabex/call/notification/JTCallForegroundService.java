/*
 * Keeps one foreground service with an ongoing call notification alive for at most one call at a
 * time. The request methods are the entry points: they check the notification channel, the call id
 * held in currentCallId and the microphone permission, then post the real start or stop to the
 * NotificationThread handler. startService builds the notification and picks the foreground start
 * variant. requestStopService clears currentCallId only for the call that set it.
 */
package com.zenrimex.cyvabex.call.notification;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;

import androidx.core.app.NotificationCompat;

import app.NotificationInfo;
import app.res.StringIds;
import app.util2.LogUtil;
import util.PermissionHelper;

import com.zenrimex.cyvabex.base.JTBaseForegroundService;
import com.zenrimex.cyvabex.call.bean.JTCall;

import notification.NotificationHelper;
import notification.NotificationHelper2;
import notification.NotificationThread;

/**
 * 通话前台服务
 */
public class JTCallForegroundService extends JTBaseForegroundService {

    /**
     * Call id that owns the service, or -1 when none; both request methods read and write it.
     */
    public static int currentCallId = -1;

    /**
     * 启动服务
     *
     * @param call    通话
     * @param context 上下文
     */
    public static void startService(JTCall call, Context context) {
        NotificationInfo info = new NotificationInfo(call);
        String title = info.getTitle();
        String text = context.getString(StringIds.callOngoing);
        PendingIntent inCall = info.createContentIntent(context);
        // Uses channel 3, the same channel requestStartService checks, with immediate foreground
        // behaviour so the ongoing call notification is shown without delay.
        NotificationCompat.Builder builder = NotificationHelper.baseBuilder(context, 3, title, text,
                        System.currentTimeMillis())
                .setTicker(text).setOngoing(true).setAutoCancel(false).setContentIntent(inCall)
                .setCategory(NotificationCompat.CATEGORY_CALL).setForegroundServiceBehavior(
                        NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);
        Intent serviceIntent = new Intent();
        LogUtil.debug("JTCallForegroundService", "startService id:" + call.getCallId());
        // The microphone service type is passed only when foreground is allowed and CAMERA is not
        // granted; every other case uses the start without an explicit type.
        if (isForegroundAllowed() && !PermissionHelper.Companion.hasPermission(context, Manifest.permission.CAMERA)) {
            startInForegroundWithType(context, JTCallForegroundService.class, serviceIntent, builder.build(),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
        } else {
            startInForeground(context, JTCallForegroundService.class, serviceIntent, builder.build());
        }
    }

    /**
     * 停止服务
     *
     * @param call    通话
     * @param context 上下文
     */
    public static void stopService(JTCall call, Context context) {
        LogUtil.debug("JTCallForegroundService", "stopService id:" + call.getCallId());
        stopInForeground(context, JTCallForegroundService.class);
    }

    /**
     * 开启通话服务
     *
     * @param context 上下文
     * @param call    通话
     */
    public static void requestStartService(Context context, JTCall call) {
        if (!NotificationHelper2.isChannelEnabled(context, 3)) {
            LogUtil.error("JTCallForegroundService", "startService fail, channel not enable:" + call.getCallId());
            return;
        }
        // A different call is ignored while one is tracked: with 5 tracked, a request for 7
        // returns here, while a repeat request for 5 goes on and posts another start.
        if (currentCallId != -1 && currentCallId != call.getCallId()) {
            LogUtil.debug("JTCallForegroundService",
                    "startService duplicated, id:" + currentCallId + "->" + call.getCallId());
            return;
        }
        currentCallId = call.getCallId();
        if (isForegroundAllowed()
                && !PermissionHelper.Companion.hasPermission(context, Manifest.permission.RECORD_AUDIO)) {
            LogUtil.error("JTCallForegroundService", "startService fail, no permission:" + call.getCallId());
            return;
        }
        // Starting runs on the notification thread, queued in the same order as stops posted by
        // requestStopService.
        NotificationThread.INSTANCE.getHandler().post(() -> startService(call, context));
    }

    /**
     * 停止通话服务
     *
     * @param context 上下文
     * @param call    通话
     */
    public static void requestStopService(Context context, JTCall call) {
        // Stops for any other id are ignored, including every stop while the id is -1.
        if (currentCallId != call.getCallId()) {
            LogUtil.debug("JTCallForegroundService",
                    "startService fail, id:" + currentCallId + "->" + call.getCallId());
            return;
        }
        currentCallId = -1;
        NotificationThread.INSTANCE.getHandler().post(() -> stopService(call, context));
    }

    @Override
    public int getNotificationId() {
        // The fixed ID constant serves as the service's notification id.
        return ID;
    }

    @Override
    public String getLogTag() {
        return "JTCallForegroundService";
    }

    private static final int ID = 190729;
}
