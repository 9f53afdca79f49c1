package util

import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import account.store.AppSettings
import app.ringtone.ContextRx
import app.util2.DynamicShortcuts

/**
 * Opens the system settings of one person's chat notifications, where a conversation can be made a
 * priority conversation (Android 11+: the message channel with that chat's shortcut as the
 * conversation id). Older systems, or a system without that screen, get the app's notification
 * settings. [from] names the screen that asked.
 */
object MessageSettingsLauncher {

    @JvmStatic
    fun open(context: Context?, uid: String, @Suppress("UNUSED_PARAMETER") from: String) {
        context ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val intent = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                .putExtra(Settings.EXTRA_CHANNEL_ID, AppSettings.getRingtoneImChannelId(context))
                .putExtra(Settings.EXTRA_CONVERSATION_ID, DynamicShortcuts.shortcutId(uid))
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
                return
            }
        }
        ContextRx.openNotificationSettings(context)
    }
}
