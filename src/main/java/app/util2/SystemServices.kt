/*
 * Returns Android system services for a context as static calls and as two Context extensions.
 * Every getter except getClipboardManager has a non-null return type, so a missing service fails
 * at once. The casts and !! throw, and getNotificationManager throws IllegalStateException.
 * getClipboardManager returns null instead. The short names at the end delegate to the getters.
 */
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

object SystemServices {

    @JvmStatic
    fun getActivityManager(context: Context): ActivityManager =
        context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

    @JvmStatic
    fun getAudioManager(context: Context): AudioManager =
        context.getSystemService<AudioManager>()!!

    @JvmStatic
    fun getClipboardManager(context: Context): ClipboardManager? =
        context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?

    @JvmStatic
    fun getConnectivityManager(context: Context): ConnectivityManager =
        context.getSystemService<ConnectivityManager>()!!

    @JvmStatic
    fun getLayoutInflater(context: Context): LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    @JvmStatic
    fun getMediaProjectionManager(context: Context): MediaProjectionManager =
        context.getSystemService<MediaProjectionManager>()!!

    @JvmStatic
    fun getNotificationManager(context: Context): NotificationManager =
        context.getSystemService<NotificationManager>() ?: throw IllegalStateException()

    @JvmStatic
    fun powerManager(context: Context): PowerManager =
        context.getSystemService(Context.POWER_SERVICE) as PowerManager

    @JvmStatic
    fun getSensorManager(context: Context): SensorManager =
        context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    @JvmStatic
    fun getTelephonyManager(context: Context): TelephonyManager =
        context.getSystemService<TelephonyManager>()!!

    /**
     * Vibrator is deprecated from API 31, and the suppression silences that warning.
     */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun getVibrator(context: Context): Vibrator =
        context.getSystemService<Vibrator>()!!

    @JvmStatic
    fun getWindowManager(context: Context): WindowManager =
        context.getSystemService(Context.WINDOW_SERVICE) as WindowManager


    // The same getters under the names that some callers use.
    @JvmStatic fun connectivityManager(context: Context): ConnectivityManager = getConnectivityManager(context)
    @JvmStatic fun telephonyManager(context: Context): TelephonyManager = getTelephonyManager(context)
    @JvmStatic fun layoutInflater(context: Context): LayoutInflater = getLayoutInflater(context)
}

/**
 * These let Kotlin write context.getAudioManager(), and they throw as
 * SystemServices.getAudioManager does when the service is absent.
 */
fun Context.getAudioManager(): AudioManager = SystemServices.getAudioManager(this)

fun Context.audioManager(): AudioManager = SystemServices.getAudioManager(this)
