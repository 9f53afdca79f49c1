package app.util2

import android.content.Context
import android.content.Intent

/**
 * The count on the launcher icon, sent with the badge broadcast that launchers with counts
 * listen to.
 */
object AppBadgeUtil {

    @JvmStatic
    fun setBadgeCount(context: Context, count: Int) {
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)?.component ?: return
        context.sendBroadcast(Intent("android.intent.action.BADGE_COUNT_UPDATE")
            .putExtra("badge_count", count)
            .putExtra("badge_count_package_name", context.packageName)
            .putExtra("badge_count_class_name", launcher.className))
    }
}
