/*
 * Posts and clears one notification that gathers the unread kidsParentControl call logs of one
 * uid. notifyKidsParentControl reads those logs oldest first from a refreshed Realm, turns each
 * into a MessagingStyle message from the one sender built from the given log, and posts under tag
 * uid and id 190737. cancelNotification removes exactly that tag and id, so the id in both places
 * must match.
 */
package notification;

import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import app.calllog2.ConversationManager;
import app.calllog2.SystemMessageSpans;
import app.message.RealmHelper;
import app.res.StringRes;
import app.util2.LogUtil;
import app.util2.RomDetector;

import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.model.Person;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

public abstract class KidsParentControlNotifier extends NotificationHelper {

    public static void notifyKidsParentControl(Context ctx, CallLog cl) {
        Person sender = Person.fromCallLog(cl);
        IconCompat senderIcon = avatarIcon(ctx, sender);
        androidx.core.app.Person senderPerson = buildSender(ctx, sender, senderIcon);

        RealmResults<CallLog> callLogs;
        try (Realm realm = RealmHelper.getRealm()) {
            // Without refresh, the Realm could miss the log that triggered this call if it was
            // committed on another thread.
            realm.refresh();
            callLogs = realm.where(CallLog.class)
                    .equalTo("uid", cl.getUid())
                    .equalTo("readState", 0)
                    .equalTo("type", "kidsParentControl")
                    .sort("timestamp", Sort.ASCENDING)
                    .findAll();
            // An empty result posts nothing and leaves any existing notification untouched.
            if (callLogs.isEmpty()) return;

            String title = ConversationManager.INSTANCE.getDisplayName(realm, cl);
            NotificationCompat.MessagingStyle messagingStyle = new NotificationCompat.MessagingStyle(senderPerson);

            String lastText = "";
            for (CallLog log : callLogs) {
                // Oldest first means lastText ends as the newest log's text, which is shown when
                // the notification is collapsed.
                lastText = SystemMessageSpans.getCallLogPlainText(ctx, log);
                messagingStyle.addMessage(new NotificationCompat.MessagingStyle.Message(lastText,
                        log.getTimestamp(), senderPerson));
            }

            // When RomDetector.isHuawei() is true the style is dropped and the count goes into the
            // title. For example, two unread logs give the display name plus title_count_suffix
            // with "2". The sub text stays null because it needs a style.
            if (RomDetector.isHuawei()) {
                if (callLogs.size() > 1) {
                    title += ctx.getString(StringRes.title_count_suffix, Integer.toString(callLogs.size()));
                }
                messagingStyle = null;
            }

            NotificationCompat.Builder builder =
                    baseBuilder(ctx, 0, title, lastText, cl.getTimestamp())
                            .setCategory(NotificationCompat.CATEGORY_MESSAGE )
                            .setStyle(messagingStyle)
                            .setSubText(messagingStyle != null && callLogs.size() > 1 ? Integer.toString(callLogs.size()) : null)
                            .setContentIntent(openIntent(ctx, cl))
                            .setOnlyAlertOnce(false)
                            .setLargeIcon(senderIcon.toIcon(ctx));
            // Reposting with the same tag and id replaces the earlier notification, and
            // setOnlyAlertOnce(false) lets each update alert again.
            NotificationExtensions.safeNotify(NotificationManagerCompat.from(ctx), cl.getUid(),
                    190737, builder.build());
            LogUtil.debug("JTNotification.KidsParentControl",
                    "notify " + cl.getImdnId() + " ok");
        }
    }

    public static void cancelNotification(Context ctx, String uid) {
        NotificationManagerCompat.from(ctx).cancel(uid, 190737);
    }
}
