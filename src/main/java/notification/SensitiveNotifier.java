/*
 * Posts or cancels the grouped notification for unread sensitivity-control logs in one
 * conversation. show() re-queries every unread log of type "SensitivityControl" with the
 * triggering log's uid. It adds each one in timestamp order as a message from the same sender. The
 * triggering log supplies the title, the timestamp, the tap target and the tag.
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
import io.realm.RealmResults;
import io.realm.Sort;

import app.calllog2.ConversationManager;
import app.calllog2.SystemMessageSpans;

import app.res.StringIds;

import app.util2.LogUtil;
import app.util2.RomDetector;

public abstract class SensitiveNotifier extends NotificationHelper {

    public static void cancelNotification(@NonNull Context context, @NonNull String uid) {
        // Uses the same uid tag and sensitive-notification id that show() posts with. Cancelling
        // here leaves call, failed and SMS notifications for that uid in place.
        NotificationManagerCompat.from(context).cancel(uid, 190735);
    }

    public static void show(@NonNull final Context context, @NonNull final CallLog callLog) {
        // Build sender
        final Person sender = Person.fromCallLog(callLog);

        // Notify
        final IconCompat avatarIcon = avatarIcon(context, sender);
        final androidx.core.app.Person messagingSender = buildSender(context, sender, avatarIcon);
        try (Realm realm = RealmHelper.getRealm()) {
            realm.refresh();
            // The query fetches the whole unread set rather than the single log, so each post
            // rebuilds the full list. A log read in the meantime drops out of the next update.
            final RealmResults<CallLog> unReadMessages = realm.where(CallLog.class)
                    .equalTo("uid", callLog.getUid())
                    .equalTo("readState", 0)
                    .equalTo("type", "SensitivityControl")
                    .sort("timestamp", Sort.ASCENDING)
                    .findAll();
            // When every matching log is already read, the method returns without posting. An
            // earlier notification for this uid is not cancelled here.
            if (unReadMessages.isEmpty()) {
                return;
            }

            // Content title
            final String contentTitle = ConversationManager.INSTANCE.getDisplayName(realm, callLog);

            // Messaging style
            String text = "";
            NotificationCompat.MessagingStyle messagingStyle = new NotificationCompat.MessagingStyle(messagingSender);
            // Ascending order puts the newest log last, so after the loop text holds the newest
            // message. That text becomes the collapsed content text. For two logs at times 10 and
            // 20, text ends as the plain text of the log at time 20.
            for (CallLog unReadMessage : unReadMessages) {
                text = SystemMessageSpans.getCallLogPlainText(context, unReadMessage);
                messagingStyle.addMessage(new NotificationCompat.MessagingStyle.Message(text, unReadMessage.getTimestamp(), messagingSender));
            }

            String finalTitle = contentTitle;
            NotificationCompat.MessagingStyle finalMessagingStyle = messagingStyle;
            // With the style removed on Huawei, only the newest text shows. For 2 or more unread
            // logs the title gains the count suffix.
            if (RomDetector.isHuawei()) {
                if (unReadMessages.size() > 1) {
                    finalTitle += context.getString(StringIds.unread_count_suffix, Integer.toString(unReadMessages.size()));
                }
                finalMessagingStyle = null;
            }

            // Notification
            final NotificationCompat.Builder builder = baseBuilder(context, 0, finalTitle, text, callLog.getTimestamp())
                    .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                    .setStyle(finalMessagingStyle)
                    .setSubText(finalMessagingStyle != null && unReadMessages.size() > 1 ? Integer.toString(unReadMessages.size()) : null)
                    .setContentIntent(openIntent(context, callLog))
                    .setOnlyAlertOnce(false)
                    .setLargeIcon(avatarIcon.toIcon(context));
            // The tag is the uid, so each new sensitive log in the conversation replaces the
            // previous notification with the rebuilt list.
            NotificationExtensions.safeNotify(NotificationManagerCompat.from(context), callLog.getUid(), 190735, builder.build());
            LogUtil.debugInfo("JTNotification.Sensitive", "notify " + callLog.getImdnId() + " ok");
        }
    }
}
