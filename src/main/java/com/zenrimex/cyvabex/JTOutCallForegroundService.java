/*
 * Shows an ongoing call notification for an outgoing call and keeps it up through a foreground
 * service. startIfPermitted checks that notification channel 3 is enabled and that RECORD_AUDIO is
 * granted, then posts startForegroundNotification to the NotificationThread handler. stopAsync
 * posts stopService to the same handler, so a start followed by a stop runs in the order the two
 * were posted.
 */
package com.zenrimex.cyvabex;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.zenrimex.cyvabex.base.JTBaseForegroundService;
import com.zenrimex.cyvabex.outcall.OutCallInfo;

import app.NotificationInfo;

import app.res.StringIds;

import notification.NotificationHelper2;
import notification.NotificationHelper;
import notification.NotificationThread;

import util.PermissionHelper;

public class JTOutCallForegroundService extends JTBaseForegroundService {

    public static void startForegroundNotification(OutCallInfo info, Context context) {
        NotificationInfo notificationInfo = new NotificationInfo(info);
        String title = notificationInfo.getTitle();
        String text = context.getString(StringIds.outCallOngoing);
        PendingIntent contentIntent = notificationInfo.createContentIntent(context);
        // The 3 is the same value that startIfPermitted checks. Ongoing with auto-cancel off keeps
        // the notification until the service stops, and FOREGROUND_SERVICE_IMMEDIATE asks the
        // system to show it at once rather than deferring it.
        NotificationCompat.Builder builder = NotificationHelper.baseBuilder(context, 3, title, text, System.currentTimeMillis())
                .setTicker(text)
                .setOngoing(true)
                .setAutoCancel(false)
                .setContentIntent(contentIntent)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);
        startInForeground(context, JTOutCallForegroundService.class, new Intent(), builder.build());
    }

    public static void stopService(Context context) {
        stopInForeground(context, JTOutCallForegroundService.class);
    }

    public static void startIfPermitted(Context context, OutCallInfo info) {
        // If either check fails the method returns silently, so no service starts and no
        // notification is posted.
        if (!NotificationHelper2.isChannelEnabled(context, 3)) {
            return;
        }
        boolean hasPermission = PermissionHelper.Companion.hasPermission(context, Manifest.permission.RECORD_AUDIO);
        if (!hasPermission) {
            return;
        }
        NotificationThread.INSTANCE.getHandler().post(() -> startForegroundNotification(info, context));
    }

    public static void stopAsync(Context context) {
        NotificationThread.INSTANCE.getHandler().post(() -> stopService(context));
    }

    @Override
    public String getLogTag() {
        return "JTOutCallForegroundService";
    }

    @Override
    public int getNotificationId() {
        return 190726;
    }
}
