/*
 * Posts or cancels the notification for incoming friend requests from one sender. show() builds
 * the sender from the request's server friend, then queries that sender's unread request infos.
 * The oldest-returned entry, the first one, supplies the text, the timestamp and the tap target.
 * The number of results drives the unread count. Tapping opens IntermediateJumpEmptyActivity with
 * a friend-request intent through buildContentIntent.
 */
package notification;

import android.app.PendingIntent;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.zenrimex.cyvabex.IntermediateJumpEmptyActivity;
import com.zenrimex.cyvabex.db.ROFriendRequest;
import com.zenrimex.cyvabex.db.ROFriendRequestInfo;
import com.zenrimex.cyvabex.model.Person;

import app.message.RealmHelper;

import io.realm.RealmResults;
import io.realm.Realm;

import java.util.Objects;

import app.group2.FriendRequestInfoUtilsKt;
import app.group2.FriendRequestManager;

import app.res.StringIds;

import app.util2.LogUtil;
import app.util2.RomDetector;
import app.util2.PendingIntentFlags;

public abstract class FriendRequestNotifier extends NotificationHelper {

    public static void cancelNotification(@NonNull Context context, @NonNull String imdnId) {
        // Cancels the notification whose tag equals the given string under the friend-request id.
        // show() posts with the request info's uid as the tag.
        NotificationManagerCompat.from(context).cancel(imdnId, 190742);
    }

    @NonNull
    public static PendingIntent buildContentIntent(@NonNull Context context, @NonNull ROFriendRequestInfo info) {
        // A fresh request code keeps each PendingIntent distinct. Without it, Android would treat
        // intents that differ only in extras as the same and reuse the older one's extras.
        return PendingIntent.getActivity(context,
                nextRequestCode(),
                IntermediateJumpEmptyActivity.friendRequestIntent(context, info),
                PendingIntentFlags.defaultFlags());
    }

    public static void show(@NonNull final Context context, @NonNull final ROFriendRequest friendRequest) {
        // Build sender
        final Person sender = Person.fromServerFriend(friendRequest.getServerFriend());

        // Notify
        final IconCompat avatarIcon = avatarIcon(context, sender);
        final androidx.core.app.Person messagingSender = buildSender(context, sender, avatarIcon);
        try (Realm realm = RealmHelper.getRealm()) {
            realm.refresh();
            // The third argument, true, selects the set named unread here. An empty result returns
            // before anything is posted, so a request already read posts nothing.
            final RealmResults<ROFriendRequestInfo> unReadMessages = FriendRequestManager.queryRequestInfos(realm, sender.getUid(), true);
            if (unReadMessages.isEmpty()) {
                return;
            }
            // first() returns the first element in the query's own order. The emptiness check
            // above guarantees there is one, and requireNonNull only guards a null entry.
            final ROFriendRequestInfo info = unReadMessages.first();
            Objects.requireNonNull(info);

            // Content title
            final String contentTitle = sender.getDisplayName();

            // Messaging style
            String text = FriendRequestInfoUtilsKt.getDisplayMessage(info, context);
            NotificationCompat.MessagingStyle messagingStyle = new NotificationCompat.MessagingStyle(messagingSender);
            messagingStyle.addMessage(new NotificationCompat.MessagingStyle.Message(text, info.getTimestamp(), messagingSender));

            String finalTitle = contentTitle;
            NotificationCompat.MessagingStyle finalMessagingStyle = messagingStyle;
            // On Huawei, two or more requests append the formatted count suffix to the sender's
            // name and drop the messaging style. Elsewhere setSubText carries the count instead,
            // for example "2".
            if (RomDetector.isHuawei()) {
                if (unReadMessages.size() > 1) {
                    finalTitle += context.getString(StringIds.unread_count_suffix, Integer.toString(unReadMessages.size()));
                }
                finalMessagingStyle = null;
            }

            // Notification
            final NotificationCompat.Builder builder = baseBuilder(context, 0, finalTitle, text, info.getTimestamp())
                    .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                    .setStyle(finalMessagingStyle)
                    .setSubText(finalMessagingStyle != null && unReadMessages.size() > 1 ? Integer.toString(unReadMessages.size()) : null)
                    .setContentIntent(buildContentIntent(context, info))
                    .setOnlyAlertOnce(false)
                    .setLargeIcon(avatarIcon.toIcon(context));
            // The tag comes from the request info's uid, not from the sender Person, with the
            // friend-request id 190742.
            NotificationExtensions.safeNotify(NotificationManagerCompat.from(context), info.getUid(), 190742, builder.build());
            LogUtil.debugInfo("JTNotification.FriendRequest", "notify " + info.getImdnId() + " ok");
        }
    }
}
