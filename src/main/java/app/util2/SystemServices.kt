package app.util2

import android.app.ActivityManager
import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.Context
import android.hardware.SensorManager
import android.media.AudioManager
import android.media.projection.MediaProjectionManager
import android.net.ConnectivityManager
import android.os.PowerManager
import android.os.Vibrator
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.WindowManager
import androidx.core.content.getSystemService

/**
 * Every getter except getClipboardManager throws when the service is unavailable. The as-casts and
 * !! throw NullPointerException, and getNotificationManager throws IllegalStateException.
 */
object SystemServices {

    fun getActivityManager(context: Context): ActivityManager =
        context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

    fun getAudioManager(context: Context): AudioManager =
        context.getSystemService<AudioManager>()!!

    /**
     * This is the only getter that returns null instead of throwing.
     */
    fun getClipboardManager(context: Context): ClipboardManager? =
        context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?

    fun getConnectivityManager(context: Context): ConnectivityManager =
        context.getSystemService<ConnectivityManager>()!!

    fun getLayoutInflater(context: Context): LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    fun getMediaProjectionManager(context: Context): MediaProjectionManager =
        context.getSystemService<MediaProjectionManager>()!!

    fun getNotificationManager(context: Context): NotificationManager =
        context.getSystemService<NotificationManager>() ?: throw IllegalStateException()

    fun getPowerManager(context: Context): PowerManager =
        context.getSystemService(Context.POWER_SERVICE) as PowerManager

    fun getSensorManager(context: Context): SensorManager =
        context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    fun getTelephonyManager(context: Context): TelephonyManager =
        context.getSystemService<TelephonyManager>()!!

    /**
     * The suppression covers the deprecated Vibrator service lookup.
     */
    @Suppress("DEPRECATION")
    fun getVibrator(context: Context): Vibrator =
        context.getSystemService<Vibrator>()!!

    fun getWindowManager(context: Context): WindowManager =
        context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

}
