/*
 * Publishes and removes long-lived dynamic shortcuts for conversations with a Person, each keyed
 * by an id built from the person's uid. The public calls only post work to NotificationThread's
 * handler. The @WorkerThread private methods then build or delete the shortcuts on that thread, so
 * icon loading and ShortcutManagerCompat calls run off the caller's thread, in the order they were
 * posted.
 */
package app.util2

import android.content.Intent
import androidx.annotation.WorkerThread
import androidx.core.content.LocusIdCompat
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import com.zenrimex.cyvabex.IntermediateJumpEmptyActivity
import com.zenrimex.cyvabex.JTApp
import com.zenrimex.cyvabex.model.Person
import notification.NotificationHelper
import notification.NotificationThread

object DynamicShortcuts {
    /**
     * Publishing and removal both build ids through this, so they always match; uid "42" gives
     * "shortcut_manager_id_search42".
     */
    @Suppress("MemberVisibilityCanBePrivate")
    fun shortcutId(id: String) = "shortcut_manager_id_search$id"

    fun addPersonShortcut(person: Person) {
        NotificationThread.handler.post { pushPersonShortcut(person) }
    }

    @WorkerThread
    private fun pushPersonShortcut(person: Person) {
        // Pushing again with the same id replaces the earlier shortcut for this person instead of
        // adding a second one.
        val shortcutId = shortcutId(person.uid)
        val icon = NotificationHelper.avatarIcon(JTApp.context, person)
        val sender = NotificationHelper.buildSender(JTApp.context, person, icon)
        val intent = Intent(JTApp.context, IntermediateJumpEmptyActivity::class.java)
        intent.putExtra("extra_uid", person.uid)
        intent.putExtra("extra_uri", person.uri)
        intent.putExtra("extra_display_name", person.displayName)
        intent.putExtra("extra_avatar_large", person.avatarUrl)
        intent.action = "com.zenrimex.cyvabex.shortcut.ADD_SHORTCUT"
        // 新建任务栈，并且不带启动动画
        intent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION
        )
        intent.putExtra("com.android.launcher.intent.extra.shortcut.INGORE_LAUNCH_ANIMATION", false)
        // The LocusId equals the shortcut id so the system can tie the shortcut to the same
        // conversation. An empty display name becomes a single space because a shortcut's short
        // label must not be empty.
        val shortcut = ShortcutInfoCompat.Builder(JTApp.context, shortcutId)
            .setLocusId(LocusIdCompat(shortcutId))
            .setLongLived(true)
            .setShortLabel(person.displayName.ifEmpty { " " })
            .setIcon(sender.icon)
            .setPerson(sender)
            .setIntent(intent).build()
        ShortcutManagerCompat.pushDynamicShortcut(JTApp.context, shortcut)
    }

    fun removeAllShortcuts() {
        removeShortcutsAsync()
    }

    fun removeShortcutsAsync(uids: List<String>? = null) {
        NotificationThread.handler.post {
            removeShortcutsNow(uids)
        }
    }

    @WorkerThread
    private fun removeShortcutsNow(uids: List<String>?) {
        // A null or empty list clears every dynamic shortcut of the app, which is how
        // removeAllShortcuts works; otherwise only the ids derived from the listed uids are
        // removed.
        if (uids.isNullOrEmpty()) {
            ShortcutManagerCompat.removeAllDynamicShortcuts(JTApp.context)
        } else {
            val shortcutIds = uids.map {
                shortcutId(it)
            }
            ShortcutManagerCompat.removeDynamicShortcuts(JTApp.context, shortcutIds)
        }
    }

}
