/*
 * Runs one repeatable one-shot timer for native code, using AlarmManager and a receiver registered
 * in this app. init registers the receiver for an action built from the given id, fetches the
 * alarm service and calls native doInit. start schedules a broadcast after an interval on the
 * elapsed-realtime clock, and the receiver calls native active when it fires. All state is static,
 * so init must come before start, stop and destroy, and destroy reverses init.
 */
package com.cyvabex.cloud.avatar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

public class ZpandTimer {
    static Context sContext;
    static private int sType = AlarmManager.ELAPSED_REALTIME_WAKEUP;
    static private BroadcastReceiver sTimerReceiver;
    static private AlarmManager sAlarmManager;
    private static String sAction;

    public static void init(Context context, String id) {
        sContext = context;
        // The id suffix makes the action match only a receiver registered with the same id.
        sAction = "com.cyvabex.cloud.avatar.ACTION_TIMER." + id;
        sTimerReceiver = new TimerBroadcastReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // From API 34 a context-registered receiver must state whether it is exported;
            // RECEIVER_NOT_EXPORTED limits delivery to this app.
            context.registerReceiver(sTimerReceiver, new IntentFilter(sAction), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(sTimerReceiver, new IntentFilter(sAction));
        }
        sAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        doInit();
    }

    public static void destroy() {
        doDestroy();
        sAlarmManager = null;
        sContext.unregisterReceiver(sTimerReceiver);
        sTimerReceiver = null;
        sContext = null;
    }

    private static void start(long interval) {
        // set replaces any pending alarm for an equal PendingIntent, so calling start again
        // reschedules the timer instead of adding a second one.
        sAlarmManager.set(sType, SystemClock.elapsedRealtime() + interval, timerOperation(sContext));
    }

    private static void stop() {
        // cancel matches any PendingIntent equal to this one, and timerOperation rebuilds it with
        // the same action, package and request code.
        sAlarmManager.cancel(timerOperation(sContext));
    }

    public static void setWakeup(boolean wakeup) {
        // Applies from the next start; the WAKEUP type wakes the device when the alarm fires.
        sType = wakeup ? AlarmManager.ELAPSED_REALTIME_WAKEUP : AlarmManager.ELAPSED_REALTIME;
    }

    private static PendingIntent timerOperation(Context context) {
        Intent intent = new Intent();
        intent.setAction(sAction);
        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static class TimerBroadcastReceiver extends BroadcastReceiver {
        private TimerBroadcastReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            active();
        }
    }

    static private native void doInit();
    static private native void doDestroy();
    static private native void active();
}
