/*
 * Plays one raw resource through a MediaPlayer on the voice call stream and reports the end
 * through a single callback. playRaw resets the player, loads the resource by file descriptor and
 * starts it. Completion, an error, or a failed prepare or start all run onFinished, which callers
 * use to call release. After release the player field is null, so playRaw cannot be called again
 * on that instance.
 */
package app.audio2;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class RingPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    public MediaPlayer player;

    public Runnable onFinished;

    public final void runOnFinished() {
        if (onFinished != null) {
            onFinished.run();
        }
    }

    public RingPlayer() {
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
    }

    public void release() {
        if (player != null) {
            player.setOnCompletionListener(null);
            player.setOnErrorListener(null);
            try {
                player.stop();
            } catch (IllegalStateException unused) {
                // stop() is refused when prepare or start failed; reset and release still free it.
            }
            player.reset();
            player.release();
            player = null;
        }
        onFinished = null;
    }

    public final void setRawSource(Context context, int i) {
        AssetFileDescriptor openRawResourceFd = context.getResources().openRawResourceFd(i);
        // A null descriptor leaves the player without a source. prepare() in playRaw then throws,
        // and onFinished runs.
        if (openRawResourceFd == null) {
            return;
        }
        try {
            player.setDataSource(openRawResourceFd.getFileDescriptor(), openRawResourceFd.getStartOffset(), openRawResourceFd.getLength());
            // Any failure in setting the source is swallowed; prepare in playRaw then fails and
            // onFinished runs.
            openRawResourceFd.close();
        } catch (Exception unused) {
        }
    }

    public void playRaw(Context context, int i, Runnable runnable) {
        player.reset();
        setRawSource(context, i);
        // The callback is set before prepare, so a synchronous failure in prepare or start still
        // reaches it.
        onFinished = runnable;
        try {
            player.prepare();
            player.start();
        } catch (Exception unused) {
            runOnFinished();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        runOnFinished();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        runOnFinished();
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion
        // and the callback runs once.
        return true;
    }
}
