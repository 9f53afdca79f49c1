/*
 * Posts or cancels the notification for a single call log. show() turns the log into a sender
 * Person and an avatar icon, then opens a Realm to find the log's CallConversation, which supplies
 * the title and the unread count. It then posts a one-message notification with audio-call,
 * video-call and reply actions. The notification is keyed by the log's uid as tag plus a fixed id,
 * so cancelNotification with the same uid removes it.
 */
package notification;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.model.Person;

import app.message.RealmHelper;

import io.realm.Realm;

import app.calllog2.CallConversation;
import app.calllog2.CallConversationDao;
import app.calllog2.CallConversationNames;

import app.res.StringIds;

import app.util2.LogUtil;
import app.util2.RomDetector;

public abstract class CallNotifier extends NotificationHelper {

    public static void cancelNotification(@NonNull Context context, @NonNull String uid) {
        // Cancels by the same tag and id pair that show() passes to safeNotify. A uid with no
        // posted call notification is left alone.
        NotificationManagerCompat.from(context).cancel(uid, 190732);
    }

    public static void show(@NonNull final Context context,
                            @NonNull final CallLog callLog,
                            boolean onlyAlertOnce) {
        // Build sender
        final Person sender = Person.fromCallLog(callLog);

        // Notify
        final IconCompat avatarIcon = avatarIcon(context, sender);
        final androidx.core.app.Person messagingSender = buildSender(context, sender, avatarIcon);
        // The sender and icon are built before the Realm opens because avatarIcon opens its own
        // Realm in some branches. refresh() makes writes committed on other threads, such as the
        // log that triggered this call, visible before the lookup.
        try (Realm realm = RealmHelper.getRealm()) {
            realm.refresh();
            final CallConversation callConversation = CallConversationDao.findByLog(realm, callLog);
            // No conversation means nothing to show, so no notification is posted or updated.
            if (callConversation == null) {
                return;
            }

            // Content title
            final String contentTitle = CallConversationNames.conversationName(callConversation);

            // Content text
            String contentText;
            // Only the exact type "AudioCall" gets the audio wording; every other type, null
            // included, gets the generic call message.
            if ("AudioCall".equals(callLog.getType())) {
                contentText = context.getResources().getString(StringIds.audio_call_message);
            } else {
                contentText = context.getResources().getString(StringIds.call_message);
            }

            // Messaging style
            NotificationCompat.MessagingStyle messagingStyle = new NotificationCompat.MessagingStyle(messagingSender);
            messagingStyle.addMessage(new NotificationCompat.MessagingStyle.Message(contentText, callLog.getTimestamp(), messagingSender));

            String finalTitle = contentTitle;
            NotificationCompat.MessagingStyle finalMessagingStyle = messagingStyle;
            // On Huawei the messaging style is dropped and the count moves into the title instead.
            // For example, with 3 unread the title becomes the conversation name plus the suffix
            // formatted with "3". Elsewhere the style is kept and setSubText shows "3". The count
            // therefore appears in one place only, and not at all when the count is 1 or less.
            if (RomDetector.isHuawei()) {
                if (callConversation.getUnreadCount() > 1) {
                    finalTitle += context.getString(StringIds.unread_count_suffix, Integer.toString(callConversation.getUnreadCount()));
                }
                finalMessagingStyle = null;
            }

            // Notification
            final NotificationCompat.Builder builder = baseBuilder(context, 0, finalTitle, contentText, callLog.getTimestamp())
                    .setCategory(NotificationCompat.CATEGORY_CALL)
                    .setStyle(finalMessagingStyle)
                    .setSubText(finalMessagingStyle != null && callConversation.getUnreadCount() > 1 ? Integer.toString(callConversation.getUnreadCount()) : null)
                    .setContentIntent(openIntent(context, callLog))
                    .addAction(audioCallAction(context, callLog))
                    .addAction(videoCallAction(context, callLog))
                    .addAction(replyAction(context, callLog))
                    .setOnlyAlertOnce(onlyAlertOnce)
                    .setLargeIcon(avatarIcon.toIcon(context));
            // The tag is the call log's uid and the id is fixed for calls, so a new call in the
            // same conversation replaces the earlier notification rather than stacking.
            NotificationExtensions.safeNotify(NotificationManagerCompat.from(context), callLog.getUid(), 190732, builder.build());
            LogUtil.debugInfo("JTNotification.Call", "notify " + callLog.getUid() + " ok");
        }
    }
}
