/*
 * Plays call and UI tones for sessions. Ringing and ringback are counted per session id through
 * the inherited acquire and release. A session that gets the count and has no other ongoing
 * session shown starts the ringtone; otherwise a busy tone plays. Stopping releases the count and
 * stops the ringtone only when release returns true. Playback work is posted to the audio thread
 * handler, so the ringer and toneGenerator fields change there, while short sounds each use a
 * throwaway RingPlayer.
 */
package app.audio2;

import android.media.AudioManager;
import android.media.ToneGenerator;

import app.group.RefCountedManager;
import app.group.SessionManager;
import app.res.DimenRes2;
import app.util2.LogUtil;

import com.zenrimex.cyvabex.JTApp;
import com.zenrimex.cyvabex.session.JTSession;

public class RingManager extends RefCountedManager {

    /**
     * Holds the single RingManager that getInstance returns; the constructor is private, so no
     * other instance is made.
     */
    public static abstract class InstanceHolder {
        public static final RingManager INSTANCE = new RingManager();

        public static RingManager get() {
            return INSTANCE;
        }
    }

    private RingManager() {}

    public static RingManager getInstance() {
        return InstanceHolder.get();
    }

    public final void logDebug(String str) {
        LogUtil.debug("JTRingManager", str);
    }

    public void startRinging(JTSession jtSession) {
        ringForSession(true, jtSession);
    }

    public void stopRinging(JTSession jtSession) {
        stopRingingSession(jtSession);
    }

    public void startRingback(JTSession jtSession) {
        ringForSession(false, jtSession);
    }

    public void stopRingback(JTSession jtSession) {
        stopRingingSession(jtSession);
    }

    /**
     * incoming is false for ringback. If acquire() fails or another session is shown as ongoing,
     * a busy tone plays instead. The ongoing check runs only after a successful acquire.
     */
    public final void ringForSession(boolean incoming, JTSession session) {
        if (acquire(session.getSessionId()) && !SessionManager.showOngoingSessionFor(true, session)) {
            logDebug("ringSession:" + session.getSessionId());
            postStartRingtone(incoming);
            return;
        }
        logDebug("ringSession block:" + session.getSessionId());
        playBusyTone();
    }

    private void startRingtone(boolean incoming) {
        playRingtone(incoming);
    }

    public final void postStartRingtone(final boolean incoming) {
        AudioThreadHolder.INSTANCE.getHandler().post(new Runnable() {
            public final void run() {
                startRingtone(incoming);
            }
        });
    }

    public final void playRingtone(boolean incoming) {
        // The player is made lazily and kept until stopRingtone. If it is already playing, another
        // ring request does nothing, so ringback requested during ringing, or the reverse, does
        // not switch the sound.
        if (ringer == null) {
            ringer = new RingtonePlayer();
        }
        if (!ringer.isPlaying()) {
            if (incoming) {
                ringer.ringIncoming(JTApp.context);
            } else {
                ringer.ringOutgoing(JTApp.context, getStreamType());
            }
        }
    }

    public final void stopRingingSession(JTSession session) {
        // The tone generator release is posted before the count check, so a busy or other tone
        // stops even when release returns false and the ringtone keeps going.
        stopToneGenerator();
        if (!release(session.getSessionId())) {
            logDebug("ringSessionStop block:" + session.getSessionId());
            return;
        }
        logDebug("ringSessionStop:" + session.getSessionId());
        postStopRingtone();
    }

    public final void postStopRingtone() {
        AudioThreadHolder.INSTANCE.getHandler().post(new Runnable() {
            public final void run() {
                stopRingtone();
            }
        });
    }

    public final void stopRingtone() {
        if (ringer != null) {
            ringer.stop(JTApp.context);
            // Nulling the field means the next ring builds a new RingtonePlayer with fresh state
            // instead of reusing a stopped one.
            ringer = null;
        }
    }

    public RingtonePlayer ringer;

    public void playMessageTone() {
        AudioThreadHolder.INSTANCE.getHandler().post(new Runnable() {
            public final void run() {
                playMessageSound();
            }
        });
    }

    private void playMessageSound() {
        playRawSound(DimenRes2.MESSAGE_SOUND);
    }

    public void playHangupTone() {
        AudioThreadHolder.INSTANCE.getHandler().post(new Runnable() {
            public final void run() {
                playHangupSound();
            }
        });
    }

    private void playHangupSound() {
        playRawSound(DimenRes2.HANGUP_SOUND);
    }

    public final void playRawSound(int i) {
        // Each sound gets its own RingPlayer, which is released from its finished callback on
        // completion, error or failed start, so these sounds can overlap.
        final RingPlayer ringPlayer = new RingPlayer();
        ringPlayer.playRaw(JTApp.context, i, new Runnable() {
            public final void run() {
                ringPlayer.release();
            }
        });
    }

    public void playDialTone() {
        AudioThreadHolder.INSTANCE.getHandler().post(new Runnable() {
            public final void run() {
                playDialSound();
            }
        });
    }

    private void playDialSound() {
        playRawSound(DimenRes2.DIAL_SOUND);
    }

    public void playConnectTone() {
        AudioThreadHolder.INSTANCE.getHandler().post(new Runnable() {
            public final void run() {
                playConnectSound();
            }
        });
    }

    private void playConnectSound() {
        // Connect, hold and busy tones share one generator, so starting one cuts off any tone
        // still playing.
        startTone2(ToneGenerator.TONE_SUP_CONFIRM);
    }

    public void playHoldTone() {
        AudioThreadHolder.INSTANCE.getHandler().post(new Runnable() {
            public final void run() {
                playHoldSound();
            }
        });
    }

    private void playHoldSound() {
        startTone2(ToneGenerator.TONE_CDMA_NETWORK_CALLWAITING);
    }

    public ToneGenerator toneGenerator;

    public final int getStreamType() {
        // Ringback and the tone generators use this stream, and RingPlayer sets the same stream on
        // its own, so they follow in-call volume rather than ring volume.
        return AudioManager.STREAM_VOICE_CALL;
    }

    /**
     * At most one ToneGenerator exists: the previous one is stopped and released first. If the
     * constructor throws, the field stays null. If startTone throws, the instance is kept until
     * the next call or release.
     */
    public final void startTone2(int toneType) {
        if (toneGenerator != null) {
            toneGenerator.stopTone();
            toneGenerator.release();
            toneGenerator = null;
        }
        try {
            toneGenerator = new ToneGenerator(getStreamType(), ToneGenerator.MAX_VOLUME);
            toneGenerator.startTone(toneType);
        } catch (Throwable unused) {
        }
    }

    public void stopToneGenerator() {
        AudioThreadHolder.INSTANCE.getHandler().post(new Runnable() {
            public final void run() {
                releaseToneGenerator();
            }
        });
    }

    public final void releaseToneGenerator() {
        // Runs on the audio thread after stopToneGenerator posts it; a null field, as after a
        // failed constructor, makes it a no-op.
        if (toneGenerator != null) {
            toneGenerator.stopTone();
            toneGenerator.release();
            toneGenerator = null;
        }
    }

    public void playBusyTone() {
        AudioThreadHolder.INSTANCE.getHandler().post(new Runnable() {
            public final void run() {
                playBusySound();
            }
        });
    }

    private void playBusySound() {
        startTone2(ToneGenerator.TONE_SUP_CALL_WAITING);
    }
}
