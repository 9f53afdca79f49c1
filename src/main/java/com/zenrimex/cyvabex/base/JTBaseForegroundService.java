/*
 * Base for foreground services driven by start and stop intents. Callers use
 * startInForegroundWithType, which cancels any pending stop and sends ACTION_START_FOREGROUND with
 * the notification and a service type; onStartCommand then calls startForeground. stopInForeground
 * sends ACTION_STOP_FOREGROUND, which drops the foreground state and posts a stop on the
 * notification thread after STOP_SERVICE_DELAY. A start arriving within that window reuses the
 * running instance. Live instances are registered in services from onCreate to onDestroy, keyed by
 * simple class name.
 */
package com.zenrimex.cyvabex.base;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import notification.NotificationThread;

import app.system.AppUtils;

import app.util2.LogUtil;
import app.util2.SdkVersion;

public abstract class JTBaseForegroundService extends Service {

    protected static final String ACTION_START_FOREGROUND = "action_start_foreground";
    private static final String ACTION_STOP_FOREGROUND = "action_stop_foreground";
    private static final String EXTRA_NOTIFICATION = "extra_notification";
    protected static final String EXTRA_FOREGROUND_SERVICE_TYPE = "extra_foreground_service_type";
    private static final long STOP_SERVICE_DELAY = 5000L;

    /**
     * Read by cancelStop and isRunning; entries are added in onCreate and removed in onDestroy.
     */
    public static final Map<String, JTBaseForegroundService> services = new HashMap<>();

    /**
     * A single Runnable per instance, so the same object that was posted can later be removed from
     * the handler.
     */
    public final Runnable stopRunnable = this::stopSelfSafely;

    /** Whether any foreground service of the app is running (created and not yet destroyed). */
    public static boolean isRunning() {
        return !services.isEmpty();
    }

    public static boolean isForegroundAllowed() {
        return SdkVersion.isAtLeastAndroid11();
    }

    public static String getServiceName(@NonNull Class<?> serviceClass) {
        return serviceClass.getSimpleName();
    }

    /**
     * Removes the pending delayed stop of a live instance, so a quick restart is not cut off by
     * it. It does nothing if no instance of that class is registered.
     */
    public static void cancelStop(@NonNull Class<?> serviceClass) {
        JTBaseForegroundService service = services.get(getServiceName(serviceClass));
        if (service != null) {
            NotificationThread.INSTANCE.getHandler().removeCallbacks(service.stopRunnable);
        }
    }

    public static void startInForeground(@NonNull Context context, @NonNull Class<?> serviceClass, @NonNull Intent intent, @NonNull Notification notification) {
        SdkVersion.isAtLeastAndroid10();
        // -1 is the type used when none is given; it reaches startForeground on Android 10 and
        // later.
        startInForegroundWithType(context, serviceClass, intent, notification, -1);
    }

    public static void startInForegroundWithType(@NonNull Context context, @NonNull Class<?> serviceClass, @NonNull Intent intent, @NonNull Notification notification, int foregroundServiceType) {
        cancelStop(serviceClass);
        AppUtils.startForegroundServiceSafely(context, intent.setClass(context, serviceClass).setAction(ACTION_START_FOREGROUND).putExtra(EXTRA_NOTIFICATION, notification).putExtra(EXTRA_FOREGROUND_SERVICE_TYPE, foregroundServiceType));
    }

    public static void stopInForeground(@NonNull Context context, @NonNull Class<?> serviceClass) {
        // Uses a plain service start, since the stop request does not itself call startForeground.
        AppUtils.startServiceSafely(context, new Intent().setClass(context, serviceClass).setAction(ACTION_STOP_FOREGROUND));
    }

    private void stopSelfSafely() {
        LogUtil.debug(getLogTag(), "stopSelf:" + hashCode());
        stopSelf();
    }

    public abstract String getLogTag();

    @Override
    public void onCreate() {
        super.onCreate();
        services.put(getServiceName(getClass()), this);
        LogUtil.debug(getLogTag(), "onCreate:" + this.hashCode());
    }

    @Override
    public void onDestroy() {
        LogUtil.debug(getLogTag(), "onDestroy:" + this.hashCode());
        // true also removes the notification.
        stopForeground(true);
        services.remove(getServiceName(getClass()));
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        LogUtil.debug(getLogTag(), "onLowMemory:" + this.hashCode());
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        LogUtil.debug(getLogTag(), "onTrimMemory:" + this.hashCode() + ", level:" + level);
        super.onTrimMemory(level);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        LogUtil.debug(getLogTag(), "onStartCommand:" + this.hashCode() + ", action:" + action);
        try {
            NotificationThread notificationThread = NotificationThread.INSTANCE;
            // Every command cancels a pending stop first, so a start that follows a stop request
            // keeps the service alive.
            notificationThread.getHandler().removeCallbacks(stopRunnable);
            if (ACTION_START_FOREGROUND.equals(action)) {
                Notification notification = Objects.requireNonNull(intent.getParcelableExtra(EXTRA_NOTIFICATION));
                // The three-argument startForeground, which takes a service type, is used only
                // from Android 10 on; older versions use the two-argument form.
                if (SdkVersion.isAtLeastAndroid10()) {
                    int foregroundServiceType = intent.getIntExtra(EXTRA_FOREGROUND_SERVICE_TYPE, -1);
                    startForeground(getNotificationId(), notification, foregroundServiceType);
                } else {
                    startForeground(getNotificationId(), notification);
                }
                onForegroundStarted(intent);
                LogUtil.debug(getLogTag(), "startForeground success:" + this.hashCode());
            } else if (ACTION_STOP_FOREGROUND.equals(action)) {
                stopForeground(true);
                // the service stops itself unless it is started again within the delay
                notificationThread.getHandler().postDelayed(stopRunnable, STOP_SERVICE_DELAY);
            }
        } catch (Throwable error) {
            // Errors, including a missing notification extra, are logged and swallowed, so a bad
            // command does not crash the service.
            LogUtil.debug(getLogTag(), "handle foreground service action fail:" + this.hashCode() + ", error:" + error.getMessage());
        }

        // The system does not recreate the service after killing it; a caller must start it again.
        return START_NOT_STICKY;
    }

    /**
     * Id under which startForeground posts the notification.
     */
    public abstract int getNotificationId();

    public void onForegroundStarted(Intent intent) {
    }
}
