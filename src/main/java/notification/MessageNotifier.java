package notification;

import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.LocusIdCompat;
import androidx.core.graphics.drawable.IconCompat;

import app.calllog2.Conversation;
import app.calllog2.ConversationManager;
import app.calllog2.SystemMessageSpans;
import app.message.IncomingMessageHandler;
import app.message.RealmHelper;
import app.res.StringRes;
import app.util2.DynamicShortcuts;
import app.util2.LogUtil;
import app.util2.MtcUserUtils;
import app.util2.RomDetector;

import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.model.Person;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.HashMap;
import java.util.Map;

public abstract class MessageNotifier extends NotificationHelper {

    /**
     * forceAlert skips the mute on read conversations. lightAlert posts the notification silently.
     */
    public static void notifyMessage(Context ctx, CallLog cl, boolean forceAlert,
                                     boolean lightAlert) {
        Person sender = Person.fromCallLog(cl);
        IconCompat senderIcon = avatarIcon(ctx, sender);
        androidx.core.app.Person senderPerson = buildSender(ctx, sender, senderIcon);

        RealmResults<CallLog> callLogs;
        try (Realm realm = RealmHelper.getRealm()) {
            realm.refresh();
            final Conversation conversation = ConversationManager.INSTANCE.findConversation(realm, cl);
            if (conversation == null) return;
            // A conversation already marked read alerts only when forced, or when this log is an
            // AtSelf or AtAll mention.
            if (!forceAlert && conversation.isMuted() && !"AtSelf".equals(cl.getType()) && !"AtAll".equals(cl.getType())) {
                LogUtil.debug("JTNotification.Message", "mute notification without @self for " + cl.getImdnId());
                return;
            }

            // A read conversation gets here only for forced or mention alerts, so its type filter
            // uses the two mention types. An unread one filters on the call types and JtSms.
            if (conversation.isMuted()) {
                callLogs = realm.where(CallLog.class)
                        .equalTo("uid", cl.getUid())
                        .equalTo("readState", 0)
                        .in("state", new Integer[]{101, 112})
                        .in("type", new String[]{"AtSelf", "AtAll"})
                        .sort("timestamp", Sort.ASCENDING)
                        .findAll();
            } else {
                callLogs = realm.where(CallLog.class)
                        .equalTo("uid", cl.getUid())
                        .equalTo("readState", 0)
                        .in("state", new Integer[]{101, 112})
                        .not()
                        .in("type", new String[]{"VideoCall", "AudioCall", "MinCall", "JtSms"})
                        .sort("timestamp", Sort.ASCENDING)
                        .findAll();
            }
            if (callLogs.isEmpty()) return;

            boolean group = MtcUserUtils.isReservedDashId(cl.getUid());
            String title = ConversationManager.INSTANCE.getDisplayName(realm, cl);
            NotificationCompat.MessagingStyle messagingStyle = new NotificationCompat.MessagingStyle(senderPerson)
                    .setConversationTitle(title)
                    .setGroupConversation(group);

            // Cache keyed by sender uid, so each group sender's Person and avatar are built once
            // per call.
            Map<String, androidx.core.app.Person> senders = new HashMap<>();
            String lastText = "";
            for (CallLog log : callLogs) {
                if ("Registered".equals(log.getType())) {
                    lastText = ctx.getString(StringRes.registered_notice, title);
                } else if ("React".equals(log.getType())) {
                    // A reaction from a stranger shows only the stranger label, never its content.
                    if (IncomingMessageHandler.shouldMarkStranger(realm, log.getUid(), log.getSenderUid(),
                            log.getSenderName(), log.getUserData())) {
                        lastText = ctx.getString(StringRes.stranger_react_notice, ctx.getString(StringRes.stranger_label));
                    } else {
                        lastText = ctx.getString(StringRes.react_notice, log.getContent(), SystemMessageSpans.getCallLogPlainText(ctx, log.copyDetail()));
                    }
                } else {
                    // Group lines go through buildMessageText. One-to-one lines use the plain
                    // call-log text.
                    lastText = group ? buildMessageText(ctx, log) : SystemMessageSpans.getCallLogPlainText(ctx, log);
                }
                androidx.core.app.Person logSender;
                if (!group) {
                    logSender = senderPerson;
                } else if ((logSender = senders.get(log.getSenderUid())) == null) {
                    Person p = Person.create(null, log.getSenderUid(), log.getSenderName());
                    logSender = buildSender(ctx, p, avatarIcon(ctx, p));
                    senders.put(log.getSenderUid(), logSender);
                }
                messagingStyle.addMessage(new NotificationCompat.MessagingStyle.Message(lastText,
                        log.getTimestamp(), logSender));
            }

            // The Huawei count comes from the conversation's unread count, not callLogs.size(), so
            // it can differ from the number of lines listed.
            if (RomDetector.isHuawei()) {
                if (conversation.getUnreadCount() > 1) {
                    title += ctx.getString(StringRes.title_count_suffix, Integer.toString(conversation.getUnreadCount()));
                }
                messagingStyle = null;
            }

            // One id serves as both shortcut id and locus id, which ties the notification to the
            // conversation's dynamic shortcut.
            String shortcutId = DynamicShortcuts.INSTANCE.shortcutId(cl.getUid());
            // With forceAlert, or when cl is in state 112, updating an already shown notification
            // does not alert again. Otherwise every update alerts.
            NotificationCompat.Builder builder =
                    baseBuilder(ctx, 0, title, lastText, cl.getTimestamp())
                            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                            .setSilent(lightAlert)
                            .setShortcutId(shortcutId)
                            .setLocusId(new LocusIdCompat(shortcutId))
                            .addPerson(senderPerson)
                            .setLargeIcon(senderIcon.toIcon(ctx))
                            .setStyle(messagingStyle)
                            .setSubText(messagingStyle != null && conversation.getUnreadCount() > 1
                                    ? Integer.toString(conversation.getUnreadCount()) : null)
                            .setContentIntent(openIntent(ctx, cl))
                            .setDeleteIntent(deleteIntent(ctx, cl))
                            .setOnlyAlertOnce(forceAlert || cl.getState() == 112)
                            .addAction(markReadAction(ctx, cl));
            // A reply action is added only for group or reserved-underscore uids. Mark-read is
            // always added.
            if (group || MtcUserUtils.isReservedUnderscoreId(cl.getUid())) builder.addAction(replyAction(ctx, cl));
            // Tag uid plus id 190731 gives one notification per conversation. cancelNotification
            // must use the same id.
            NotificationExtensions.safeNotify(NotificationManagerCompat.from(ctx), cl.getUid(),
                    190731, builder.build());
            LogUtil.debug("JTNotification.Message", "notify " + cl.getImdnId() + " ok");
        }
    }

    public static void cancelNotification(Context ctx, String uid) {
        NotificationManagerCompat.from(ctx).cancel(uid, 190731);
    }
}
