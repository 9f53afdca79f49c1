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

import app.calllog2.CallLogManager2;
import app.calllog2.SystemMessageSpans;
import app.friend2.FriendNames;

import app.res.StringIds;

import app.util2.LogUtil;
import app.util2.RomDetector;

/**
 * One notification per conversation, tagged with its uid under id 190744. Each post replaces it
 * with the current list of unread "JtSms" logs.
 */
public abstract class SmsNotifier extends NotificationHelper {

    /**
     * Must use the same tag and id as show(), or the notification is not removed.
     */
    public static void cancelNotification(@NonNull Context context, @NonNull String uid) {
        NotificationManagerCompat.from(context).cancel(uid, 190744);
    }

    public static void show(@NonNull final Context context, @NonNull final CallLog callLog) {
        // Build sender
        final Person sender = Person.fromCallLog(callLog);

        // Notify
        final IconCompat avatarIcon = avatarIcon(context, sender);
        final androidx.core.app.Person messagingSender = buildSender(context, sender, avatarIcon);
        try (Realm realm = RealmHelper.getRealm()) {
            realm.refresh();
            // Sorted ascending by timestamp, so after the loop text holds the newest message,
            // which becomes the collapsed content text.
            final RealmResults<CallLog> unReadMessages = realm.where(CallLog.class)
                    .equalTo("uid", callLog.getUid())
                    .equalTo("readState", 0)
                    .equalTo("type", "JtSms")
                    .sort("timestamp", Sort.ASCENDING)
                    .findAll();
            // With nothing unread, this returns without posting, and any notification already
            // shown stays as it is.
            if (unReadMessages.size() == 0) {
                return;
            }

            // Content title
            final String contentTitle = FriendNames.getDisplayName(CallLogManager2.findSmsConversation(realm, callLog.getUid()).getFriend());

            // Messaging style
            String text = "";
            NotificationCompat.MessagingStyle messagingStyle = new NotificationCompat.MessagingStyle(messagingSender);
            for (CallLog unReadMessage : unReadMessages) {
                text = SystemMessageSpans.getCallLogPlainText(context, unReadMessage);
                messagingStyle.addMessage(new NotificationCompat.MessagingStyle.Message(text, unReadMessage.getTimestamp(), messagingSender));
            }

            String finalTitle = contentTitle;
            NotificationCompat.MessagingStyle finalMessagingStyle = messagingStyle;
            // On Huawei the messaging style is dropped and the count moves into the title; for
            // example, three unread logs append the suffix with "3". The sub-text count only
            // appears when the style is kept.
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
                    .addAction(markReadAction(context, callLog))
                    .setLargeIcon(avatarIcon.toIcon(context));
            NotificationExtensions.safeNotify(NotificationManagerCompat.from(context), callLog.getUid(), 190744, builder.build());
            LogUtil.debugInfo("JTNotification.SMS", "notify " + callLog.getImdnId() + " ok");
        }
    }
}
