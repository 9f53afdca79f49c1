/*
 * Posts a notification that a message failed to send, for a given call log. The title comes from
 * ConversationManager's display name for the log. The text is the fixed failure string, shown as a
 * single message from the sender built out of the log.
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

import app.calllog2.ConversationManager;

import app.res.StringIds;

import app.util2.LogUtil;
import app.util2.RomDetector;

public abstract class FailedNotifier extends NotificationHelper {

    public static void show(@NonNull final Context context, @NonNull final CallLog callLog) {
        // Build sender
        final Person sender = Person.fromCallLog(callLog);

        // Notify
        final IconCompat avatarIcon = avatarIcon(context, sender);
        final androidx.core.app.Person messagingSender = buildSender(context, sender, avatarIcon);
        try (Realm realm = RealmHelper.getRealm()) {
            realm.refresh();
            // Content title
            final String contentTitle = ConversationManager.INSTANCE.getDisplayName(realm, callLog);

            // The body never includes the failed message's own text, only the generic failure
            // string.
            String contentText = context.getResources().getString(StringIds.message_failed);

            // Messaging style
            NotificationCompat.MessagingStyle messagingStyle = new NotificationCompat.MessagingStyle(messagingSender);
            messagingStyle.addMessage(new NotificationCompat.MessagingStyle.Message(contentText, callLog.getTimestamp(), messagingSender));

            NotificationCompat.MessagingStyle finalMessagingStyle = messagingStyle;
            // Huawei gets the plain title and text without MessagingStyle; no unread count is
            // added here.
            if (RomDetector.isHuawei()) {
                finalMessagingStyle = null;
            }

            // Notification
            final NotificationCompat.Builder builder = baseBuilder(context, 0, contentTitle, contentText, callLog.getTimestamp())
                    .setCategory(NotificationCompat.CATEGORY_REMINDER)
                    .setStyle(finalMessagingStyle)
                    .setContentIntent(openIntent(context, callLog))
                    .setOnlyAlertOnce(false)
                    .setLargeIcon(avatarIcon.toIcon(context));
            // It is tagged by uid with its own id, so it neither replaces nor is cancelled by the
            // call, sensitive or SMS notifications for the same uid. setOnlyAlertOnce(false) makes
            // every repost alert again.
            NotificationExtensions.safeNotify(NotificationManagerCompat.from(context), callLog.getUid(), 190738, builder.build());
            LogUtil.debugInfo("JTNotification.Failed", "notify " + callLog.getImdnId() + " ok");
        }
    }
}
