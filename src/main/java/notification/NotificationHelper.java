/*
 * Builds the parts of call-log notifications: action buttons and pending intents, a base builder,
 * message text with a mention prefix, and sender avatars and Person records. The answer,
 * audio-call, video-call and open intents launch IntermediateJumpEmptyActivity, while the reject,
 * mark-read, delete and reply intents are broadcasts to JTNotificationReceiver; each carries its
 * own action string. Every PendingIntent takes its request code from one shared atomic counter, so
 * intents built for the same call log stay separate and do not replace one another. Both avatar
 * methods choose a source from the sender uid, in the same order. canReply decides whether
 * replyAction offers inline text input or only opens the notification's target.
 */
package notification;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;
import androidx.core.graphics.drawable.IconCompat;

import com.zenrimex.cyvabex.IntermediateJumpEmptyActivity;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.helpers.ProHelper;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.notification.JTNotificationReceiver;
import com.zenrimex.cyvabex.view.AvatarView;

import app.message.RealmHelper;

import io.realm.Realm;

import java.util.concurrent.atomic.AtomicInteger;

import app.res.ResourceIds;
import app.res.StringIds;

import app.system.DrawableFactory;

import app.oss.UrlNormalizeKt;

import app.util2.DensityUtils;
import app.util2.SdkVersion;
import app.util2.PendingIntentFlags;
import app.util2.DeviceChecker;
import app.util2.MtcUserUtils;

import app.group2.ServerGroupQueries;
import app.group2.ServerGroupUtilsKt;
import app.friend2.FriendOps;
import app.image.GlideHelper;
import app.image.ImageLoader;
import app.calllog2.SystemMessageSpans;

public abstract class NotificationHelper {

    /**
     * Counter behind nextRequestCode. It starts at 0, so the first code handed out is 1, and it
     * starts again when the process restarts. Because the increment is atomic, threads building
     * notifications at the same time still get different codes.
     */
    public static final AtomicInteger requestCodes = new AtomicInteger();

    /** The poster of call-log notices (NotificationHelper3), as the incoming-message handler names it. */
    public static final NotificationHelper3 instance = NotificationHelper3.INSTANCE;

    /**
     * Cancels every notification this app has posted, not only call-log ones.
     */
    public static void cancelAll2(@NonNull Context context) {
        NotificationManagerCompat.from(context).cancelAll();
    }

    /**
     * Launches the intermediate activity with the answer action. Passing 0 as the icon resource
     * leaves the button with only its label.
     */
    @NonNull
    public static NotificationCompat.Action answerAction(@NonNull Context context, @NonNull CallLog callLog) {
        PendingIntent answerPi = PendingIntent.getActivity(context,
                nextRequestCode(),
                IntermediateJumpEmptyActivity.callLogIntent(context, callLog, "com.zenrimex.cyvabex.ACTION_ANSWER_CALL"),
                PendingIntentFlags.defaultFlags());
        return new NotificationCompat.Action.Builder(0, context.getString(StringIds.answer), answerPi).build();
    }

    @NonNull
    public static NotificationCompat.Action audioCallAction(@NonNull Context context, @NonNull CallLog callLog) {
        PendingIntent callAudioPi = PendingIntent.getActivity(context,
                nextRequestCode(),
                IntermediateJumpEmptyActivity.callLogIntent(context, callLog, "com.zenrimex.cyvabex.ACTION_CALL_AUDIO"),
                PendingIntentFlags.defaultFlags());
        return new NotificationCompat.Action.Builder(0, context.getResources().getString(StringIds.audio_call), callAudioPi).build();
    }

    /**
     * Returns a bare PendingIntent rather than an Action, so no button is attached. When it fires,
     * it broadcasts the delete action for this call log to JTNotificationReceiver.
     */
    @NonNull
    public static PendingIntent deleteIntent(@NonNull Context context, @NonNull CallLog callLog) {
        return PendingIntent.getBroadcast(context,
                nextRequestCode(),
                JTNotificationReceiver.createIntent(context, callLog, "com.zenrimex.cyvabex.ACTION_DELETE_NOTIFICATION"),
                PendingIntentFlags.defaultFlags());
    }

    /**
     * Marking as read is a broadcast, so it runs in JTNotificationReceiver without bringing any
     * screen forward.
     */
    @NonNull
    public static NotificationCompat.Action markReadAction(@NonNull Context context, @NonNull CallLog callLog) {
        PendingIntent markReadPi = PendingIntent.getBroadcast(context,
                nextRequestCode(),
                JTNotificationReceiver.createIntent(context, callLog, "com.zenrimex.cyvabex.ACTION_MARK_AS_READ"),
                PendingIntentFlags.defaultFlags());
        return new NotificationCompat.Action.Builder(0, context.getResources().getString(StringIds.mark_as_read), markReadPi).build();
    }

    /**
     * The channel comes from NotificationHelper2 based on levelFlag. setShowWhen(true) makes the
     * given `when` timestamp visible, and setAutoCancel removes the notification once its content
     * intent is tapped. Callers still have to add the content intent, the actions and any style.
     */
    @NonNull
    public static NotificationCompat.Builder baseBuilder(@NonNull Context context,
                                                         int levelFlag,
                                                         String contentTitle,
                                                         String contentText,
                                                         long when) {
        return NotificationHelper2.buildChannelNotification(context, levelFlag)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setColor(DrawableFactory.getThemeColor(context))
                .setWhen(when)
                .setShowWhen(true)
                .setAutoCancel(true)
                .setSmallIcon(ResourceIds.notification_small_icon);
    }

    /**
     * Besides serving as the tap target, this intent is used by replyAction as its fallback when
     * inline reply is unavailable.
     */
    @NonNull
    public static PendingIntent openIntent(@NonNull Context context, @NonNull CallLog callLog) {
        return PendingIntent.getActivity(context,
                nextRequestCode(),
                IntermediateJumpEmptyActivity.callLogIntent(context, callLog, "com.zenrimex.cyvabex.ACTION_OPEN"),
                PendingIntentFlags.defaultFlags());
    }

    @NonNull
    public static NotificationCompat.Action rejectAction(@NonNull Context context, @NonNull CallLog callLog) {
        // Rejecting is handled entirely in the broadcast receiver. Unlike answerAction, it opens
        // no activity.
        final PendingIntent rejectPi = PendingIntent.getBroadcast(context, nextRequestCode(),
                JTNotificationReceiver.createIntent(context, callLog, "com.zenrimex.cyvabex.ACTION_REJECT_CALL"),
                PendingIntentFlags.defaultFlags());
        return new NotificationCompat.Action.Builder(0, context.getString(StringIds.reject), rejectPi).build();
    }

    @NonNull
    public static NotificationCompat.Action replyAction(@NonNull Context context, @NonNull CallLog callLog) {
        // The branch depends on canReply. When it is false, the button keeps the reply-hint label
        // but only opens the call log.
        if (canReply()) {
            // These flags come from buildFlags(false) rather than defaultFlags. The system must
            // add the typed reply to this intent, and on recent Android that requires a mutable
            // PendingIntent.
            final PendingIntent replyPi = PendingIntent.getBroadcast(context,
                    nextRequestCode(),
                    JTNotificationReceiver.createIntent(context, callLog, "com.zenrimex.cyvabex.ACTION_REPLY"),
                    PendingIntentFlags.buildFlags(false));
            // The receiver must read the typed text under the same key, "key_reply_result".
            // Renaming the key on only one side silently drops replies.
            RemoteInput ri = new RemoteInput.Builder("key_reply_result")
                    .setLabel(context.getResources().getString(StringIds.reply_hint))
                    .build();
            return new NotificationCompat.Action.Builder(0, context.getResources().getString(StringIds.reply), replyPi)
                    .addRemoteInput(ri)
                    .build();
        } else {
            // No inline reply: the action opens the content intent instead
            return new NotificationCompat.Action.Builder(0, context.getResources().getString(StringIds.reply_hint), openIntent(context, callLog))
                    .build();
        }
    }

    @NonNull
    public static NotificationCompat.Action videoCallAction(@NonNull Context context, @NonNull CallLog callLog) {
        PendingIntent callVideoPi = PendingIntent.getActivity(context,
                nextRequestCode(),
                IntermediateJumpEmptyActivity.callLogIntent(context, callLog, "com.zenrimex.cyvabex.ACTION_CALL_VIDEO"),
                PendingIntentFlags.defaultFlags());
        return new NotificationCompat.Action.Builder(0, context.getResources().getString(StringIds.video_call), callVideoPi).build();
    }

    /**
     * Each call returns a new value: 1, then 2, then 3, and so on. If the counter passes
     * Integer.MAX_VALUE it wraps to negative numbers, and those are still usable as request codes.
     */
    public static int nextRequestCode() {
        return requestCodes.incrementAndGet();
    }

    public static String buildMessageText(@NonNull Context context, @NonNull CallLog callLog) {
        StringBuilder sb = new StringBuilder();
        sb.append(SystemMessageSpans.getCallLogPlainText(context, callLog));

        if (callLog.getState() != 112) {
            if ("AtSelf".equals(callLog.getType())) {
                sb.insert(0, "] ").insert(0, context.getString(StringIds.mention_self)).insert(0, "[@");
            } else if ("AtAll".equals(callLog.getType())) {
                sb.insert(0, "] ").insert(0, context.getString(StringIds.mention_all)).insert(0, "[@");
            }
        }

        return sb.toString();
    }

    /**
     * Picks the first rule that matches the uid. An empty uid gets the default avatar. Three fixed
     * reserved ids get fixed images, and they are checked before the dash and underscore id tests.
     * Images load synchronously through getBitmapSync. Each Realm opened here is closed by
     * try-with-resources before the method returns. Any case that returns nothing earlier falls
     * through to the role bitmap at the end.
     */
    public static Bitmap avatarBitmap(@NonNull Context context, @NonNull Person sender) {
        if (TextUtils.isEmpty(sender.getUid())) {
            return ImageLoader.getBitmapSync(GlideHelper.withContext(context).asBitmap().load(ResourceIds.avatar_default));
        } else if ("0_1".equals(sender.getUid())) {
            int resId = ProHelper.getInstance().getIconCyvaBexTeamResId(context);
            return ImageLoader.getBitmapSync(GlideHelper.withContext(context).asBitmap().load(resId));
        } else if ("9999~1000".equals(sender.getUid())) {
            return ImageLoader.getBitmapSync(GlideHelper.withContext(context).asBitmap().load(ResourceIds.avatar_reserved_user_1000));
        } else if ("9999~1001".equals(sender.getUid())) {
            return ImageLoader.getBitmapSync(GlideHelper.withContext(context).asBitmap().load(ResourceIds.avatar_reserved_user_1001));
        } else if (MtcUserUtils.isReservedDashId(sender.getUid())) {
            // 群
            try (Realm realm = RealmHelper.getRealm()) {
                // For a group id, a family group gets its family resource. Any other group, or a
                // group not found in Realm, gets a text avatar drawn from the display name, using
                // white and two sizes converted from 18 and 52 dp.
                ServerGroup serverGroup = ServerGroupQueries.instance.findServerGroup(realm, sender.getUid());
                if (serverGroup != null && ServerGroupUtilsKt.isFamily(serverGroup)) {
                    return ImageLoader.getBitmapSync(GlideHelper.withContext(context)
                            .asBitmap()
                            .load(ProHelper.getInstance().getFamilyAvatarRes(serverGroup.getGroupId())));
                } else {
                    return AvatarView.createTextAvatar(context,
                            sender.getDisplayName(),
                            DensityUtils.dpToPx(context, 18.0F),
                            Color.WHITE,
                            DensityUtils.dpToPx(context, 52.0F));
                }
            }
        } else if (MtcUserUtils.isReservedUnderscoreId(sender.getUid())) {
            // Friend
            try (Realm realm = RealmHelper.getRealm()) {
                // The null check covers a lookup that returns no friend. In that case, or when the
                // friend has an empty avatar URL, the method uses the role fallback.
                ServerFriend serverFriend = FriendOps.findOrCreateFriend(realm, sender);
                String avatarUrl = serverFriend != null ? serverFriend.getAvatarUrl() : null;
                if (!TextUtils.isEmpty(avatarUrl)) {
                    // The load reads only from Glide's cache, so this call never waits on the
                    // network.
                    final Bitmap bitmap = ImageLoader.getBitmapSync(GlideHelper.withContext(context).asBitmap()
                            .onlyRetrieveFromCache(true)
                            .load(UrlNormalizeKt.normalizeUrl(avatarUrl)));
                    if (bitmap != null) {
                        return bitmap;
                    }

                    // On a cache miss, this starts a full background load and does not wait for
                    // it. This call still returns the role fallback, but a later call can find the
                    // image in the cache.
                    ImageLoader.applyDefaultOptions(
                            GlideHelper.withContext(context).loadUrl(UrlNormalizeKt.normalizeUrl(avatarUrl)),
                            true
                    ).submit();
                }
            }
        }

        // 通用
        return AvatarView.getRoleBitmap(context, sender.getUid(), AvatarView.getRole(sender));
    }

    /**
     * Uses the same uid rules, in the same order, as avatarBitmap but returns an IconCompat. It
     * prefers resource icons and wraps bitmaps only for group text avatars and cached friend
     * images. Its final fallback also differs from avatarBitmap's.
     */
    public static IconCompat avatarIcon(@NonNull Context context, @NonNull Person sender) {
        if (TextUtils.isEmpty(sender.getUid())) {
            return IconCompat.createWithResource(context, ResourceIds.avatar_default);
        } else if ("0_1".equals(sender.getUid())) {
            return IconCompat.createWithResource(context, ProHelper.getInstance().getIconCyvaBexTeamResId(context));
        } else if ("9999~1000".equals(sender.getUid())) {
            return IconCompat.createWithResource(context, ResourceIds.avatar_reserved_user_1000);
        } else if ("9999~1001".equals(sender.getUid())) {
            return IconCompat.createWithResource(context, ResourceIds.avatar_reserved_user_1001);
        } else if (MtcUserUtils.isReservedDashId(sender.getUid())) {
            // 群
            try (Realm realm = RealmHelper.getRealm()) {
                ServerGroup serverGroup = ServerGroupQueries.instance.findServerGroup(realm, sender.getUid());
                if (serverGroup != null && ServerGroupUtilsKt.isFamily(serverGroup)) {
                    int resId = ProHelper.getInstance().getFamilyAvatarRes(serverGroup.getGroupId());
                    return IconCompat.createWithResource(context, resId);
                } else {
                    Bitmap bm = AvatarView.createTextAvatar(context,
                            sender.getDisplayName(),
                            DensityUtils.dpToPx(context, 18.0F),
                            Color.WHITE,
                            DensityUtils.dpToPx(context, 52.0F));
                    return IconCompat.createWithBitmap(bm);
                }
            }
        } else if (MtcUserUtils.isReservedUnderscoreId(sender.getUid())) {
            // Friend
            try (Realm realm = RealmHelper.getRealm()) {
                ServerFriend serverFriend = FriendOps.findOrCreateFriend(realm, sender);
                String avatarUrl = serverFriend != null ? serverFriend.getAvatarUrl() : null;
                if (!TextUtils.isEmpty(avatarUrl)) {
                    final Bitmap bitmap = ImageLoader.getBitmapSync(GlideHelper.withContext(context).asBitmap()
                            .onlyRetrieveFromCache(true)
                            .load(UrlNormalizeKt.normalizeUrl(avatarUrl)));
                    if (bitmap != null) {
                        return IconCompat.createWithBitmap(bitmap);
                    }

                    ImageLoader.applyDefaultOptions(
                            GlideHelper.withContext(context).loadUrl(UrlNormalizeKt.normalizeUrl(avatarUrl)),
                            true
                    ).submit();
                }
            }
        }

        // 通用
        int resId;
        // Role "parent" selects the parent resource and "kid" selects the kids resource. Any other
        // role, including null, selects the rule resource. Each choice is keyed by uid.
        String role = AvatarView.getRole(sender);
        if ("parent".equals(role)) {
            resId = ProHelper.getInstance().getParentAvatarRes(sender.getUid());
        } else if ("kid".equals(role)) {
            resId = ProHelper.getInstance().getKidsAvatarRes(sender.getUid());
        } else {
            resId = ProHelper.getInstance().getRuleAvatarRes(sender.getUid());
        }
        return IconCompat.createWithResource(context, resId);
    }

    /**
     * The three fixed reserved ids get localized names in place of their display names. An empty
     * display name becomes a single space. The key is the uid, or the name when the uid is empty.
     * So two senders with empty uids and the same name share one key; with empty uids and empty
     * names, both have the key " ".
     */
    public static androidx.core.app.Person buildSender(@NonNull Context context,
                                                       @NonNull Person sender,
                                                       @NonNull IconCompat avatarIcon) {
        String name = sender.getDisplayName();
        if ("0_1".equals(sender.getUid())) {
            name = context.getString(StringIds.team_name);
        } else if ("9999~1000".equals(sender.getUid())) {
            name = context.getString(StringIds.reserved_user_1000_name);
        } else if ("9999~1001".equals(sender.getUid())) {
            name = context.getString(StringIds.reserved_user_1001_name);
        } else if (TextUtils.isEmpty(name)) {
            name = " ";
        }

        return new androidx.core.app.Person.Builder()
                .setKey(!TextUtils.isEmpty(sender.getUid()) ? sender.getUid() : name)
                .setName(name)
                .setIcon(avatarIcon)
                .build();
    }

    /**
     * Inline notification replies arrived in Android 7.0 (Nougat). A device flagged by
     * DeviceChecker.isRestricted also gets the open-only reply button.
     */
    public static boolean canReply() {
        return SdkVersion.isAtLeastNougat() && !DeviceChecker.isRestricted();
    }
}
