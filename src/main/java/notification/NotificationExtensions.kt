/*
 * Adds NotificationManagerCompat extensions that post a tagged notification and log any Throwable
 * from notify under "JTNotification", so the error does not reach the caller. The JvmName gives
 * Java callers the NotificationExtensions class.
 */
@file:JvmName("NotificationExtensions")

package notification

import android.app.Notification
import androidx.core.app.NotificationManagerCompat
import app.util2.LogUtil

/**
 * Because it is inline, the try/catch is copied into each Kotlin call site. Catching Throwable
 * also swallows Errors, which are logged and not rethrown.
 */
inline fun NotificationManagerCompat.safeNotify(tag: String,id: Int,notification: Notification) {
    try {
        notify(tag,id,notification)
    } catch (t: Throwable) {
        LogUtil.errorWithThrowable("JTNotification","notify fail",t)
    }
}

/** [safeNotify] under the name that the conference notice uses. */
fun NotificationManagerCompat.notifySafely(tag: String, id: Int, notification: Notification) =
    safeNotify(tag, id, notification)
