package app.util2

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import app.context.findActivity

/** The system setting that the permission dialogs send the user to: drawing over other apps. */
object SettingsUtils {

    /** Opens the setting's page for this app; false when no activity handles it. */
    @JvmStatic
    fun openSettings(context: Context): Boolean {
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.packageName))
        if (context.findActivity() == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }

    @JvmStatic
    fun isSettingEnabled(context: Context): Boolean = OverlayPermissionUtils.canDrawOverlays(context)
}
