package com.zenrimex.cyvabex.talkie;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.zenrimex.cyvabex.IntermediateJumpEmptyActivity;
import com.zenrimex.cyvabex.JTApp;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.base.JTBaseForegroundService;
import com.zenrimex.cyvabex.model.Person;

import app.util2.PendingIntentFlags;
import notification.NotificationHelper;
import notification.NotificationThread;

/**
 * Keeps the app in the foreground while talkie is on, so clips keep playing and the microphone
 * stays usable with the screen off. Its notification names the person talkie started with and
 * opens the talkie screen.
 */
public class JTTalkieForegroundService extends JTBaseForegroundService {

    public static void start(Person relation) {
        Context context = JTApp.context;
        String title = relation.getDisplayName();
        String text = context.getString(R.string.new_chat_title_talkie);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                IntermediateJumpEmptyActivity.talkieIntent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntentFlags.defaultFlags());
        // Channel 1 is the silent one: the notification only marks that talkie is running.
        NotificationCompat.Builder builder = NotificationHelper.baseBuilder(context, 1, title, text, System.currentTimeMillis())
                .setOngoing(true)
                .setAutoCancel(false)
                .setContentIntent(contentIntent)
                .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);
        NotificationThread.INSTANCE.getHandler().post(() ->
                startInForeground(context, JTTalkieForegroundService.class, new Intent(), builder.build()));
    }

    public static void stop() {
        Context context = JTApp.context;
        NotificationThread.INSTANCE.getHandler().post(() -> stopInForeground(context, JTTalkieForegroundService.class));
    }

    @Override
    public String getLogTag() {
        return "JTTalkieForegroundService";
    }

    @Override
    public int getNotificationId() {
        return 190727;
    }
}
