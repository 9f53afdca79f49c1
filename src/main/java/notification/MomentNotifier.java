/*
 * Posts and clears the notification for one moment log. notifyMoment reloads the log by id in a
 * refreshed Realm and skips it if it is gone or read. Otherwise it posts a single-message
 * notification titled with the moment's user name under tag log id and id 190743.
 * createMomentIntent supplies the tap action, and cancelNotification must be given the same id to
 * clear it.
 */
package notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import app.message.RealmHelper;
import app.moment.MomentManager;
import app.moment.MomentUtilsKt;
import app.util2.LogUtil;
import app.util2.PendingIntentFlags;
import app.util2.RomDetector;

import com.zenrimex.cyvabex.IntermediateJumpEmptyActivity;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.moment.db.MomentLog;

import io.realm.Realm;

public abstract class MomentNotifier extends NotificationHelper {

    public static void notifyMoment(Context ctx, MomentLog cl) {
        Person sender = Person.fromMomentLog(cl);
        IconCompat senderIcon = avatarIcon(ctx, sender);
        androidx.core.app.Person senderPerson = buildSender(ctx, sender, senderIcon);

        try (Realm realm = RealmHelper.getRealm()) {
            realm.refresh();
            MomentLog log = MomentManager.findMomentLog(realm, cl.getId());
            // A log deleted or read after the caller obtained cl posts nothing, because the stored
            // copy is checked rather than the argument.
            if (log == null || log.isRead()) return;

            String title = MomentUtilsKt.momentLogUserName(log);
            // The action label is both the collapsed content text and the only message in the
            // style, timed by the log's update time.
            String lastText = MomentUtilsKt.actionLabel(log, ctx);
            NotificationCompat.MessagingStyle messagingStyle = new NotificationCompat.MessagingStyle(senderPerson)
                    .addMessage(new NotificationCompat.MessagingStyle.Message(lastText, log.getUpdateTime(), senderPerson));
            // When RomDetector.isHuawei() is true, only the plain title and text are shown.
            if (RomDetector.isHuawei()) messagingStyle = null;

            NotificationCompat.Builder builder =
                    baseBuilder(ctx, 0, title, lastText, log.getUpdateTime())
                            .setCategory(NotificationCompat.CATEGORY_MESSAGE )
                            .setStyle(messagingStyle)
                            .setContentIntent(createMomentIntent(ctx, log))
                            .setOnlyAlertOnce(false)
                            .setLargeIcon(senderIcon.toIcon(ctx));
            NotificationExtensions.safeNotify(NotificationManagerCompat.from(ctx), cl.getId(),
                    190743, builder.build());
            LogUtil.debug("JTNotification.Moment", "notify " + log.getId() + " ok");
        }
    }

    /**
     * The uid parameter is used as the tag, so callers must pass the moment log id used in
     * notifyMoment.
     */
    public static void cancelNotification(Context ctx, String uid) {
        NotificationManagerCompat.from(ctx).cancel(uid, 190743);
    }

    public static PendingIntent createMomentIntent(Context ctx, MomentLog log) {
        Intent intent = IntermediateJumpEmptyActivity.momentIntent(ctx, log);
        // Android reuses an existing PendingIntent when both the request code and the Intent
        // match. The code from nextRequestCode() therefore decides whether this intent replaces an
        // earlier moment's intent.
        return PendingIntent.getActivity(ctx, nextRequestCode(), intent, PendingIntentFlags.defaultFlags());
    }
}
