package app.ringtone

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/**
 * Opens system settings screens for the app. Each call answers whether a screen was started.
 */
object ContextRx {

    /** The app's notification settings; the app details screen where that screen is missing. */
    @JvmStatic
    fun openNotificationSettings(context: Context): Boolean {
        val notifications = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        val details = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
        return start(context, notifications) || start(context, details)
    }

    @JvmStatic
    fun startNotificationSettings(context: Context): Boolean = openNotificationSettings(context)

    private fun start(context: Context, intent: Intent): Boolean {
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}
