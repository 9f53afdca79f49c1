/*
 * Rings for incoming and outgoing calls and stores the user's ringtone choices. Ringtone lists are
 * loaded once and cached in static fields. Ringtone URIs are read from and written to AppSettings,
 * and saving one also stores a new channel id and updates the matching notification channel. An
 * instance owns one looping MediaPlayer, an optional Vibrator, an audio focus request and the
 * audio mode it saved. ringIncoming follows the device ringer mode, ringOutgoing just plays on the
 * given stream, and stop restores the saved mode, drops focus and frees player and vibrator.
 */
package app.audio2;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;

import androidx.media.AudioAttributesCompat;
import androidx.media.AudioFocusRequestCompat;
import androidx.media.AudioManagerCompat;

import account.store.AppSettings;
import app.system.AppUtils;
import app.util2.LogUtil;
import app.util2.SystemServices;

import com.zenrimex.cyvabex.helpers.ProHelper;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.zenrimex.cyvabex.settings.RingtonesActivity;

import java.util.List;

import notification.NotificationHelper2;

public class RingtonePlayer {
    /**
     * Used with repeat index 0: wait 1000 ms, vibrate 1000 ms, then loop from the start until
     * cancel in releasePlayer.
     */
    public static final long[] VIBRATE_PATTERN = {1000, 1000};

    /**
     * Each list is filled on the first get call while still null and returned as is afterwards.
     */
    public static List callRingtones;
    public static List messageRingtones;

    public static List getCallRingtones(Context context) {
        if (callRingtones == null) {
            callRingtones = ProHelper.getInstance().getCallRingtoneList(context);
        }
        return callRingtones;
    }

    public static List getMessageRingtones(Context context) {
        if (messageRingtones == null) {
            messageRingtones = ProHelper.getInstance().getMessageRingtoneList(context);
        }
        return messageRingtones;
    }

    /**
     * With flag 2 in flags, the title comes from RingtoneManager; otherwise it is the provider's
     * display name. Failures fall back to the last path segment, and a null or empty cursor gives
     * null.
     */
    public static String getRingtoneTitle(Context context, Uri uri, int flags) {
        if (AppUtils.hasFlag(flags, 2)) {
            try {
                return RingtoneManager.getRingtone(context, uri).getTitle(context);
            } catch (Exception unused) {
                return uri.getLastPathSegment();
            }
        } else {
            // try-with-resources closes the cursor on every path, and it accepts a null cursor.
            try (Cursor query = context.getContentResolver().query(uri, new String[]{"_display_name"}, null, null, null)) {
                return query != null && query.moveToFirst() ? query.getString(0) : null;
            } catch (Exception unused2) {
                return uri.getLastPathSegment();
            }
        }
    }

    public static String getRingtoneUri(Context context, int type) {
        // Any type other than the message type, not only the call type, reads the call ringtone.
        if (type == RingtonesActivity.messageRingtoneType) {
            return AppSettings.getRingtoneImUriOrKey(context);
        }
        return AppSettings.getRingtoneCallUriOrKey(context);
    }

    public static void setRingtone(Context context, int type, String uri) {
        if (type == RingtonesActivity.messageRingtoneType) {
            JTProfileManager.getInstance().setRingtoneIm(uri);
            saveMessageRingtone(context, uri);
            return;
        }
        // The non-message branch stores the URI as the profile's video ringtone and as the call
        // ringtone.
        JTProfileManager.getInstance().setRingtoneVideo(uri);
        saveCallRingtone(context, uri);
    }

    public static void saveCallRingtone(Context context, String uri) {
        // A new tag is stored as the channel id before the URI, and the incoming call channel is
        // updated only after both values are stored.
        AppSettings.setRingtoneCallChannelId(NotificationHelper2.newNotificationTag());
        AppSettings.setRingtoneCallUriOrKey(uri);
        NotificationHelper2.updateIncomingCallChannel(context);
    }

    public static void saveMessageRingtone(Context context, String uri) {
        AppSettings.setRingtoneImChannelId(NotificationHelper2.newNotificationTag());
        AppSettings.setRingtoneImUriOrKey(uri);
        NotificationHelper2.updateMessageChannel(context);
    }

    public AudioFocusRequestCompat focusRequest;
    public MediaPlayer player;
    public Vibrator vibrator;

    /**
     * Holds the audio mode read by getMode before ringIncoming switches to MODE_RINGTONE. The
     * value -2 means nothing is saved, and stop restores the mode only when the value differs from
     * it.
     */
    public int savedRingerMode = -2;

    /**
     * Focus changes are ignored, so losing focus neither pauses nor stops playback.
     */
    public static void onAudioFocusChange(int focusChange) {
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void playRingtone(Context context, String uri, boolean looping, int streamType) {
        if (player == null) {
            player = new MediaPlayer();
        } else {
            if (player.isPlaying()) {
                player.stop();
            }
            player.reset();
        }
        player.setLooping(looping);
        player.setAudioStreamType(streamType);
        // Transient focus is requested before the source is set, and the request is kept in
        // focusRequest so stop can abandon it. A failing source, prepare or start is only logged.
        focusRequest = new AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN_TRANSIENT)
                .setAudioAttributes(new AudioAttributesCompat.Builder()
                        .setLegacyStreamType(streamType)
                        .build())
                .setWillPauseWhenDucked(true)
                .setOnAudioFocusChangeListener(RingtonePlayer::onAudioFocusChange)
                .build();
        AudioManagerCompat.requestAudioFocus(SystemServices.getAudioManager(context), focusRequest);
        try {
            player.setDataSource(context, Uri.parse(uri));
            player.prepare();
            player.start();
        } catch (Exception exception) {
            LogUtil.errorWithThrowable("JTRing", "play fail", exception);
        }
    }

    @SuppressWarnings("deprecation")
    public void ringIncoming(Context context) {
        AudioManager audioManager = SystemServices.getAudioManager(context);
        // Only the normal mode plays sound and changes the audio mode. Vibrate mode only vibrates,
        // and silent and unknown modes do nothing but log.
        int ringerMode = audioManager.getRingerMode();
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_VIBRATE: {
                LogUtil.debug("JTRing", "ringIncoming vibrate");
                if (vibrator == null) {
                    vibrator = SystemServices.getVibrator(context);
                }
                vibrator.vibrate(VIBRATE_PATTERN, 0);
                break;
            }
            case AudioManager.RINGER_MODE_SILENT: {
                LogUtil.debug("JTRing", "ringIncoming silent");
                break;
            }
            case AudioManager.RINGER_MODE_NORMAL: {
                boolean b;
                try {
                    // The setting counts as on only when it equals 1; a missing setting counts as
                    // off.
                    b = 1 == Settings.System.getInt(context.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING);
                } catch (Settings.SettingNotFoundException e) {
                    LogUtil.errorWithThrowable("JTRing", "ringIncoming VIBRATE_WHEN_RINGING not found", e);
                    b = false;
                }
                // Vibration runs if either the system setting or shouldVibrate for the ringer says
                // so; for example, setting 0 with shouldVibrate true still vibrates.
                b = b | audioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER);
                if (b) {
                    LogUtil.debug("JTRing", "ringIncoming normal, vibrate on");
                    if (vibrator == null) {
                        vibrator = SystemServices.getVibrator(context);
                    }
                    vibrator.vibrate(VIBRATE_PATTERN, 0);
                } else {
                    LogUtil.debug("JTRing", "ringIncoming normal, vibrate off");
                }
                // The current mode is saved before switching, and only on this branch, so stop
                // puts back the mode from before ringing; the vibrate and silent branches leave
                // the mode alone.
                savedRingerMode = audioManager.getMode();
                AudioSystem.INSTANCE.setAudioMode(audioManager, AudioManager.MODE_RINGTONE);
                if (player == null) {
                    player = new MediaPlayer();
                } else {
                    if (player.isPlaying()) {
                        player.stop();
                        LogUtil.debug("JTRing", "ringIncoming mediaPlayer stop");
                    }
                    // A reused player is stopped if playing and reset to idle, since setDataSource
                    // is only accepted from the idle state.
                    player.reset();
                }
                player.setLooping(true);
                // Incoming ring uses the ring stream and loops until stop, while ringOutgoing uses
                // the stream the caller passes.
                player.setAudioStreamType(AudioManager.STREAM_RING);
                try {
                    String ringtoneUri = getRingtoneUri(context, RingtonesActivity.callRingtoneType);
                    player.setDataSource(context, Uri.parse(ringtoneUri));
                    player.prepare();
                    player.start();
                    LogUtil.debug("JTRing", "ringIncoming mediaPlayer start:" + ringtoneUri);
                } catch (Throwable  th) {
                    // On failure the audio mode stays MODE_RINGTONE until stop restores it.
                    LogUtil.errorWithThrowable("JTRing", "ringIncoming fail", th);
                }
                break;
            }
            default: {
                LogUtil.debug("JTRing", "ringIncoming unknown:" + ringerMode);
                break;
            }
        }
    }

    /**
     * Ringback plays the configured call ringtone without touching the audio mode or focus.
     */
    public void ringOutgoing(Context context, int streamType) {
        if (player == null) {
            player = new MediaPlayer();
        } else {
            if (player.isPlaying()) {
                player.stop();
                LogUtil.debug("JTRing", "ringOutgoing mediaPlayer stop");
            }
            player.reset();
        }
        player.setLooping(true);
        player.setAudioStreamType(streamType);
        try {
            String ringtoneUri = getRingtoneUri(context, RingtonesActivity.callRingtoneType);
            player.setDataSource(context, Uri.parse(ringtoneUri));
            player.prepare();
            player.start();
            LogUtil.debug("JTRing", "ringOutgoing mediaPlayer start:" + ringtoneUri);
        } catch (Throwable  th) {
            LogUtil.errorWithThrowable("JTRing", "ringOutgoing fail", th);
        }
    }

    public final void releasePlayer() {
        // Frees the player and stops any looping vibration; both fields are nulled so the next
        // ring creates new ones.
        if (player != null) {
            player.stop();
            player.reset();
            player.release();
            player = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    public void stop(Context context) {
        LogUtil.debug("JTRing", "stop");
        // Steps run in order: restore the saved mode, abandon focus if playRingtone requested it,
        // then free player and vibrator. Each step is skipped when its state is unset.
        if (savedRingerMode != -2) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            AudioSystem.INSTANCE.setAudioMode(audioManager, savedRingerMode);
            savedRingerMode = -2;
        }
        if (focusRequest != null) {
            AudioManagerCompat.abandonAudioFocusRequest(SystemServices.getAudioManager(context), focusRequest);
            focusRequest = null;
        }
        releasePlayer();
    }
}
