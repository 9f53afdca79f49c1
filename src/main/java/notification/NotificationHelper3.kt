/*
 * Singleton that routes call logs, friend requests and moment logs to the matching notifier, and
 * cancels notifications by uid. The three posting methods for call logs, friend requests and
 * moment logs check channel 0 first and drop the work if it is disabled. Every cancel runs on
 * NotificationThread.handler, so it is ordered with any shown notice queued before it. Cancelling
 * with no uid first clears that handler's queue.
 */
package notification

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import app.util2.DynamicShortcuts
import app.util2.LogUtil
import app.util2.StoreChannel
import com.zenrimex.cyvabex.JTApp
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.db.ROFriendRequest
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.moment.db.MomentLog
import com.zenrimex.cyvabex.talkie.TalkieHelper

/**
 * Public methods read JTApp.context on the caller's thread and queue the work on
 * NotificationThread.handler, so tasks run in posting order.
 */
object NotificationHelper3 {
    @JvmField
    val instance = this


    /**
     * Cancels the MessageNotifier notification for uid; it does not show anything.
     */
    private fun showGroupNotice(context: Context, uid: String?) {
        MessageNotifier.cancelNotification(context, uid)
    }

    /**
     * Cancels the MomentNotifier notification for the given moment log id.
     */
    private fun showMomentNotice(context: Context, momentLogId: String?) {
        MomentNotifier.cancelNotification(context, momentLogId)
    }

    /**
     * Cancels the SmsNotifier notification for uid.
     */
    private fun showFriendNotice(context: Context, uid: String) {
        SmsNotifier.cancelNotification(context, uid)
    }

    /**
     * Cancels the SensitiveNotifier notification for uid.
     */
    private fun showFeedNotice(context: Context, uid: String) {
        SensitiveNotifier.cancelNotification(context, uid)
    }

    fun postGroupNotice(uid: String) {
        val context = JTApp.context
        NotificationThread.handler.post { showGroupNotice(context, uid) }
    }

    fun postMomentNotice(momentLogId: String) {
        val context = JTApp.context
        NotificationThread.handler.post { showMomentNotice(context, momentLogId) }
    }

    fun postFriendNotice(uid: String) {
        val context = JTApp.context
        NotificationThread.handler.post { showFriendNotice(context, uid) }
    }

    fun postFeedNotice(uid: String) {
        val context = JTApp.context
        NotificationThread.handler.post { showFeedNotice(context, uid) }
    }

    /**
     * Forwards with ncpNoSent left at false.
     */
    fun postCallLog(callLog: CallLog) {
        postCallLogNotice(callLog)
    }

    /** The name the call log helpers call. */
    fun showCallLogNotice(callLog: CallLog) = postCallLog(callLog)

    /**
     * Channel 0 is checked on the caller's thread at post time. If it is disabled, an error is
     * logged and nothing is queued. This method does not check again when the task runs.
     */
    fun postCallLogNotice(callLog: CallLog, ncpNoSent: Boolean = false) {
        val app = JTApp.context
        if (!NotificationHelper2.isChannelEnabled(app, 0)) {
            LogUtil.error("JTNotificationManager", "notify fail, notification is disabled")
            return
        }

        NotificationThread.handler.post {
            dispatchCallLog(callLog, app, ncpNoSent)
        }
    }

    fun postFriendRequest(friendRequest: ROFriendRequest) {
        val context = JTApp.context
        // Same channel 0 gate as postCallLogNotice.
        if (!NotificationHelper2.isChannelEnabled(context, 0)) {
            LogUtil.error("JTNotificationManager", "notify fail, notification is disabled")
            return
        }
        NotificationThread.handler.post { showFriendRequestNotice(context, friendRequest) }
    }

    fun postMomentLog(momentLog: MomentLog) {
        val context = JTApp.context
        // Same channel 0 gate as postCallLogNotice.
        if (!NotificationHelper2.isChannelEnabled(context, 0)) {
            LogUtil.error("JTNotificationManager", "notify fail, notification is disabled")
            return
        }
        NotificationThread.handler.post { showMomentLogNotice(context, momentLog) }
    }

    /**
     * The first matching branch wins. Call types come first, then JtSms, then state 109. The three
     * family-mode types are matched only when StoreChannel.isFamilyMode() is true. Otherwise they
     * fall through to the message path; for example, a "SensitivityControl" log outside family
     * mode becomes a message notice with a person shortcut.
     */
    private fun dispatchCallLog(callLog: CallLog, context: Context, ncpNoSent: Boolean) {
        if (callLog.isCallType) {
            CallNotifier.show(context, callLog, ncpNoSent)
        } else if (callLog.type == "JtSms") {
            SmsNotifier.show(context, callLog)
        } else if (callLog.state == 109) {
            FailedNotifier.show(context, callLog)
        } else if (StoreChannel.isFamilyMode()
                && callLog.type == "SensitivityControl") {
            SensitiveNotifier.show(context, callLog)
        } else if(StoreChannel.isFamilyMode() &&
                callLog.type == "kidsFriendControl"){
            KidsFriendControlNotifier.notifyKidsFriendControl(context,callLog)
        } else if(StoreChannel.isFamilyMode() &&
                callLog.type == "kidsParentControl"){
            KidsParentControlNotifier.notifyKidsParentControl(context, callLog)
        } else {
            // On the default path, a dynamic shortcut for the sender is added before the message
            // notice is posted.
            val person = Person.fromCallLog(callLog)
            DynamicShortcuts.addPersonShortcut(person)

            // TalkieHelper.active is read on the notification thread when the task runs, not when
            // it was posted.
            MessageNotifier.notifyMessage(context, callLog, ncpNoSent, TalkieHelper.active)
        }
    }

    private fun showMomentLogNotice(context: Context, momentLog: MomentLog) {
        MomentNotifier.notifyMoment(context, momentLog)
    }

    private fun showFriendRequestNotice(context: Context, request: ROFriendRequest) {
        FriendRequestNotifier.show(context, request)
    }

    /**
     * Same as cancelNotice(null): it purges the queue and cancels everything.
     */
    fun clearAllNotifications() {
        cancelNotice(null)
    }

    /**
     * A non-empty uid queues a cancel of that tag's ids. A null or empty uid removes every pending
     * callback and message on the handler before queuing a cancel-all. So a call log posted but
     * not yet shown, for example, is dropped and never appears.
     */
    fun cancelNotice(uid: String? = null) {
        val context = JTApp.context
        if (uid != null && !uid.isEmpty()) {
            NotificationThread.handler.post { cancelNoticeIds(context, uid) }
        } else {
            // cancel all notices
            NotificationThread.handler.removeCallbacksAndMessages(null)
            // Queued after the purge, so it runs after any task posted later by another thread.
            NotificationThread.handler.post { cancelAllNotices(context) }
        }
    }

    private fun cancelAllNotices(context: Context) {
        NotificationHelper.cancelAll2(context)
    }

    // notification ids posted under the given tag
    private fun cancelNoticeIds(context: Context, uid: String) {
        val manager = NotificationManagerCompat.from(context)
        // Each of the eight ids is cancelled under tag uid. Notifications with the same id but a
        // different tag, or no tag, stay; cancelling an id that is not showing does nothing.
        manager.cancel(uid, 190731)
        manager.cancel(uid, 190732)
        manager.cancel(uid, 190738)
        manager.cancel(uid, 190735)
        manager.cancel(uid, 190736)
        manager.cancel(uid, 190737)
        manager.cancel(uid, 190742)
        manager.cancel(uid, 190744)
    }

    fun postJoinNotice(uid: String) {
        val context = JTApp.context
        NotificationThread.handler.post { showJoinNotice(context, uid) }
    }

    /**
     * Cancels the CallNotifier notification for uid.
     */
    private fun showJoinNotice(context: Context, uid: String) {
        CallNotifier.cancelNotification(context, uid)
    }

    fun postInviteNotice(uid: String) {
        val context = JTApp.context
        NotificationThread.handler.post { showInviteNotice(context, uid) }
    }

    /**
     * Cancels the FriendRequestNotifier notification for uid.
     */
    private fun showInviteNotice(context: Context, uid: String) {
        FriendRequestNotifier.cancelNotification(context, uid)
    }

    fun postMissedNotice(uid: String) {
        val context = JTApp.context
        NotificationThread.handler.post { showMissedNotice(context, uid) }
    }

    /**
     * Cancels the KidsFriendControlNotifier notification for uid.
     */
    private fun showMissedNotice(context: Context, uid: String?) {
        KidsFriendControlNotifier.cancelNotification(context, uid)
    }

    fun postSmsNotice(uid: String) {
        val context = JTApp.context
        NotificationThread.handler.post { showSmsNotice(context, uid) }
    }

    /**
     * Cancels the KidsParentControlNotifier notification for uid.
     */
    private fun showSmsNotice(context: Context, uid: String?) {
        KidsParentControlNotifier.cancelNotification(context, uid)
    }
}
