package com.cyvabex.cloud.zmf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;

/**
 * Stand-in for the media engine's screen-capture service. From API 29 a media projection may only
 * be taken inside a foreground service of type mediaProjection, so ZmfActivity hands the consent
 * result ("code" and "data") here; the service goes to the foreground, takes the projection and
 * gives it to ZmfVideo.createScreenCapture. ScreenCapture stops the service when capture ends.
 */
public class CaptureScreenService extends Service {
    private static final String CHANNEL_ID = "zmf_screen_capture";
    private static final int NOTIFICATION_ID = 0x5a4d;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startInForeground();
        int code = intent != null ? intent.getIntExtra("code", 0) : 0;
        Intent data = intent != null ? intent.getParcelableExtra("data") : null;
        MediaProjection projection = null;
        if (data != null) {
            MediaProjectionManager manager =
                    (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            if (manager != null) {
                projection = manager.getMediaProjection(code, data);
            }
        }
        ZmfVideo.createScreenCapture(projection, null);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopForeground(STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }

    private void startInForeground() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null && nm.getNotificationChannel(CHANNEL_ID) == null) {
            nm.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Screen capture", NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle("Screen capture")
                .setOngoing(true)
                .build();
        if (Build.VERSION.SDK_INT >= 29) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }
}
