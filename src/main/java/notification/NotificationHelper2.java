/*
 * Keeps the ids and sounds of four notification channels and builds NotificationCompat builders
 * for them by channel type. initChannels must run first: it loads the message and incoming-call
 * ids and sounds from AppSettings into static volatile fields and, on Oreo and later, creates the
 * channels. The two update methods later swap one channel for a new id. canNotify and the channel
 * checks read the live channel state from the system. On Oreo and later the channel controls sound
 * and importance, so the builder's sound and priority matter only below Oreo.
 */
package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import account.store.AppSettings;

import app.notify.PushRequest;
import app.res.StringRes;
import app.util2.LogUtil;
import app.util2.SdkVersion;
import app.util2.SystemServices;

import java.util.UUID;

// Channel types: 0 messages, 1 silent, 2 incoming calls, 3 ongoing call.
public abstract class NotificationHelper2 {

    /** The notice helper that posts and clears this app's notifications. */
    public static final NotificationHelper3 instance = NotificationHelper3.INSTANCE;

    /**
     * The ids are null until initChannels runs. volatile makes a swap by an update method visible
     * to threads that build notifications.
     */
    public static volatile String messageChannelId;
    public static volatile String incomingCallChannelId;

    /**
     * Parsed from AppSettings. The getters hand these to builders only below Oreo.
     */
    public static volatile Uri messageSound;
    public static volatile Uri incomingCallSound;

    /**
     * Notifications need messages, incoming calls and ongoing call enabled, with messages and
     * incoming calls also noticeable. The silent channel is not checked.
     */
    public static boolean canNotify(Context ctx) {
        return isChannelEnabled(ctx, 0) &&
                isChannelEnabled(ctx, 2) &&
                isChannelEnabled(ctx, 3) &&
                isChannelNoticeable(ctx, 0) &&
                isChannelNoticeable(ctx, 2);
    }

    /**
     * Types other than 0, 1 and 3 fall through to the incoming-call id, priority, defaults and
     * sound; for example, type 7 builds an incoming-call notification.
     */
    public static NotificationCompat.Builder buildChannelNotification(Context ctx, int channelType) {
        return new NotificationCompat.Builder(ctx, channelType == 0
                ? getMessageChannelId() : channelType == 1 ? getSilentChannelId()
                : channelType == 3 ? getOngoingCallChannelId() : getIncomingCallChannelId())
                .setPriority(channelType == 0
                        ? messagePriority() : channelType == 1 ? silentPriority()
                        : channelType == 3 ? ongoingCallPriority() : incomingCallPriority())
                .setDefaults(channelType == 0
                        ? messageDefaults() : channelType == 1 ? silentDefaults()
                        : channelType == 3 ? ongoingCallDefaults() : incomingCallDefaults())
                .setSound(channelType == 0
                        ? getMessageSound() : channelType == 1 ? silentSound()
                        : channelType == 3 ? ongoingCallSound() : getIncomingCallSound(),
                        AudioManager.STREAM_NOTIFICATION);
    }

    /**
     * The random UUID gives a new tag on every call, so posts using it never replace one another.
     */
    public static String newNotificationTag() {
        return "jus.notify." + UUID.randomUUID().toString();
    }

    /**
     * Returns null on Oreo and later because the channel's own sound applies there.
     */
    public static Uri getMessageSound() {
        return SdkVersion.isAtLeastOreo() ? null : NotificationHelper2.messageSound;
    }

    public static Uri getIncomingCallSound() {
        return SdkVersion.isAtLeastOreo() ? null : NotificationHelper2.incomingCallSound;
    }

    /**
     * Fields are set before the version check, so builders below Oreo get their ids and sounds
     * too.
     */
    public static void initChannels(Context ctx) {
        messageChannelId = AppSettings.getRingtoneImChannelId(ctx);
        messageSound = Uri.parse(AppSettings.getRingtoneImUriOrKey(ctx));

        incomingCallChannelId = AppSettings.getRingtoneCallChannelId(ctx);
        incomingCallSound = Uri.parse(AppSettings.getRingtoneCallUriOrKey(ctx));

        if (SdkVersion.isAtLeastOreo()) {
            NotificationManager nm = SystemServices.getNotificationManager(ctx);
            NotificationChannel chat = nm.getNotificationChannel(messageChannelId);
            String chatName = ctx.getString(StringRes.channel_messages);
            // A channel is rebuilt only when it is missing or its name differs from the current
            // string, for example after a language change. For a channel that already exists,
            // Android keeps the user's sound, lights and vibration and updates only the name, so
            // these settings take effect only on first creation.
            if (chat == null || !TextUtils.equals(chat.getName(), chatName)) {
                chat = new NotificationChannel(messageChannelId, chatName, NotificationManager.IMPORTANCE_HIGH);
                chat.setShowBadge(true);
                chat.enableLights(true);
                chat.enableVibration(true);
                chat.setSound(messageSound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                chat.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                nm.createNotificationChannel(chat);
            }
            // The log pairs the wanted sound with the one the channel actually holds, which can
            // differ for an existing channel.
            LogUtil.debug("JTNotificationHelper", "messages sound:"
                    + messageSound + " -> " + chat.getSound());

            NotificationChannel incomingCall = nm.getNotificationChannel(incomingCallChannelId);
            String incomingCallName = ctx.getString(StringRes.channel_incoming_calls);
            if (incomingCall == null || !TextUtils.equals(incomingCall.getName(), incomingCallName)) {
                incomingCall = new NotificationChannel(incomingCallChannelId, incomingCallName, NotificationManager.IMPORTANCE_HIGH);
                incomingCall.setShowBadge(true);
                incomingCall.enableLights(true);
                incomingCall.enableVibration(true);
                incomingCall.setSound(incomingCallSound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                incomingCall.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                nm.createNotificationChannel(incomingCall);
            }
            LogUtil.debug("JTNotificationHelper", "incoming calls sound:"
                    + incomingCallSound + " -> " + incomingCall.getSound());

            // This literal id and the silent one below must match getOngoingCallChannelId and
            // getSilentChannelId.
            NotificationChannel ongoingCall = nm.getNotificationChannel("com.zenrimex.cyvabex.ongoing.call");
            String ongoingCallName = ctx.getString(StringRes.channel_ongoing_call);
            if (ongoingCall == null || !TextUtils.equals(ongoingCall.getName(), ongoingCallName)) {
                ongoingCall = new NotificationChannel("com.zenrimex.cyvabex.ongoing.call", ongoingCallName, NotificationManager.IMPORTANCE_DEFAULT);
                ongoingCall.setShowBadge(false);
                ongoingCall.enableLights(false);
                ongoingCall.enableVibration(false);
                ongoingCall.setSound(null, null);
                ongoingCall.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                nm.createNotificationChannel(ongoingCall);
            }

            NotificationChannel silent = nm.getNotificationChannel("com.zenrimex.cyvabex.silent.v7");
            String silentName = ctx.getString(StringRes.channel_silent);
            if (silent == null || !TextUtils.equals(silent.getName(), silentName)) {
                silent = new NotificationChannel("com.zenrimex.cyvabex.silent.v7", silentName, NotificationManager.IMPORTANCE_DEFAULT);
                silent.setShowBadge(false);
                silent.enableLights(false);
                silent.enableVibration(false);
                silent.setSound(null, null);
                silent.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                nm.createNotificationChannel(silent);
            }
        }

        LogUtil.debug("JTNotificationHelper", "notification channel init ok");
    }

    /**
     * Returns false when app notifications are off and true below Oreo without looking at
     * channels. A channel that is missing or set to IMPORTANCE_NONE counts as disabled and logs a
     * warning.
     */
    public static boolean isChannelEnabled(Context ctx, int type) {
        if (!NotificationManagerCompat.from(ctx).areNotificationsEnabled()) return false;
        if (!SdkVersion.isAtLeastOreo()) return true;
        String channelId = type == 1 ? getSilentChannelId() :
                type == 2 ? getIncomingCallChannelId() :
                        type == 3 ? getOngoingCallChannelId() : getMessageChannelId();
        NotificationChannel cl = SystemServices.getNotificationManager(ctx).getNotificationChannel(channelId);
        boolean enable = cl != null && cl.getImportance() != NotificationManager.IMPORTANCE_NONE;
        if (!enable) LogUtil.warn("JTNotificationHelper", "Notification channel (type:" + type + ", channelId:" + channelId + ") is not enabled");
        return enable;
    }

    /** isChannelNoticeable under the name that the notification settings screen reads. */
    public static boolean isChannelAlertEnabled(Context ctx, int type) {
        return isChannelNoticeable(ctx, type);
    }

    public static boolean isChannelNoticeable(Context ctx, int type) {
        if (!NotificationManagerCompat.from(ctx).areNotificationsEnabled()) return false;
        if (!SdkVersion.isAtLeastOreo()) return true;
        String channelId = type == 1 ? getSilentChannelId() :
                type == 2 ? getIncomingCallChannelId() :
                        type == 3 ? getOngoingCallChannelId() : getMessageChannelId();
        NotificationChannel cl = SystemServices.getNotificationManager(ctx).getNotificationChannel(channelId);
        // Messages and incoming calls need high importance plus a sound and vibration; for
        // example, a message channel whose sound the user set to none fails here, and so does
        // canNotify. Other types only need importance above IMPORTANCE_MIN.
        boolean noticeable = type == 2 || type == 0 ?
                cl != null && cl.getImportance() >= NotificationManager.IMPORTANCE_HIGH && cl.getSound() != null && cl.shouldVibrate() :
                cl != null && cl.getImportance() > NotificationManager.IMPORTANCE_MIN;
        if (!noticeable) LogUtil.warn("JTNotificationHelper", "Notification channel (type:" + type + ", channelId:" + channelId + ") is not noticeable");
        return noticeable;
    }

    /**
     * Despite its name, this replaces the incoming-call channel. It records the old id, loads the
     * new id and sound, creates a channel under the new id and deletes the old one. A new id is
     * needed because an existing channel's sound can't be changed.
     */
    public static void updateMessageChannel(final Context ctx) {
        String oldChannelId = incomingCallChannelId;
        incomingCallChannelId = AppSettings.getRingtoneCallChannelId(ctx);
        incomingCallSound = Uri.parse(AppSettings.getRingtoneCallUriOrKey(ctx));
        // Below Oreo only the fields change, and the push request is not sent.
        if (!SdkVersion.isAtLeastOreo()) return;
        NotificationManager nm = SystemServices.getNotificationManager(ctx);

        NotificationChannel incomingCall = new NotificationChannel(NotificationHelper2.incomingCallChannelId,
                ctx.getString(StringRes.channel_incoming_calls), NotificationManager.IMPORTANCE_HIGH);
        incomingCall.setShowBadge(true);
        incomingCall.enableLights(true);
        incomingCall.enableVibration(true);
        incomingCall.setSound(NotificationHelper2.incomingCallSound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
        incomingCall.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        nm.createNotificationChannel(incomingCall);
        nm.deleteNotificationChannel(oldChannelId);
        // Sends the default PushRequest only if it already has a body.
        if (PushRequest.getDefault().hasBody()) PushRequest.getDefault().send();
    }

    /**
     * Despite its name, this replaces the message channel the same way: new channel under the new
     * id with the new sound, then the old id is deleted and the push request is sent if it has a
     * body.
     */
    public static void updateIncomingCallChannel(final Context ctx) {
        String oldChannelId = messageChannelId;
        messageChannelId = AppSettings.getRingtoneImChannelId(ctx);
        messageSound = Uri.parse(AppSettings.getRingtoneImUriOrKey(ctx));
        if (!SdkVersion.isAtLeastOreo()) return;
        NotificationManager nm = SystemServices.getNotificationManager(ctx);

        NotificationChannel message = new NotificationChannel(NotificationHelper2.messageChannelId,
                ctx.getString(StringRes.channel_messages), NotificationManager.IMPORTANCE_HIGH);
        message.setShowBadge(true);
        message.enableLights(true);
        message.enableVibration(true);
        message.setSound(NotificationHelper2.messageSound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
        message.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        nm.createNotificationChannel(message);
        nm.deleteNotificationChannel(oldChannelId);
        if (PushRequest.getDefault().hasBody()) PushRequest.getDefault().send();
    }

    public static String getMessageChannelId() {
        return messageChannelId;
    }

    public static String getIncomingCallChannelId() {
        return incomingCallChannelId;
    }

    public static String getOngoingCallChannelId() {
        return "com.zenrimex.cyvabex.ongoing.call";
    }

    public static String getSilentChannelId() {
        return "com.zenrimex.cyvabex.silent.v7";
    }

    public static int messagePriority() {
        return NotificationCompat.PRIORITY_HIGH;
    }

    public static int incomingCallPriority() {
        return NotificationCompat.PRIORITY_MAX;
    }

    public static int ongoingCallPriority() {
        return NotificationCompat.PRIORITY_DEFAULT;
    }

    public static int silentPriority() {
        return NotificationCompat.PRIORITY_DEFAULT;
    }

    /**
     * The complement of DEFAULT_SOUND keeps every other default bit set, so the platform default
     * sound is off while the sound comes from setSound.
     */
    public static int messageDefaults() {
        return ~Notification.DEFAULT_SOUND;
    }

    public static int incomingCallDefaults() {
        return ~Notification.DEFAULT_SOUND;
    }

    /**
     * Zero turns off every default, so ongoing-call and silent notifications get no default sound,
     * vibration or lights.
     */
    public static int ongoingCallDefaults() {
        return 0;
    }

    public static int silentDefaults() {
        return 0;
    }

    public static Uri ongoingCallSound() {
        return null;
    }

    public static Uri silentSound() {
        return null;
    }
}
