/*
 * Playback needs both a URI and a surface. openVideo runs from setVideoURI and from
 * onSurfaceTextureAvailable, and returns early until both exist. state is what the MediaPlayer is
 * in and targetState is what the caller asked for: start, pause and seekTo act at once when the
 * player is ready, and otherwise record the request for onPrepared to apply. Each open releases
 * the previous player, and a destroyed surface releases both player and surface, so the video
 * reopens when the texture comes back. Measuring fits the view to the video's aspect ratio.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

/**
 * Plays one video on a TextureView with a MediaPlayer, keeping the video's aspect inside the view.
 * Its states are those of OnCurrentStateChangeListener: -1 error, 0 idle, 1 preparing,
 * 2 prepared, 3 playing, 4 paused, 5 completed. start before the player is prepared plays as
 * soon as it is.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    public interface OnCurrentStateChangeListener {
        void onPlayerStateChanged(int playState);
    }

    @Nullable private MediaPlayer player;
    @Nullable private Surface surface;
    @Nullable private Uri uri;
    private int state = STATE_IDLE;
    /**
     * The state the caller asked for; it is kept while the player is preparing or not yet created.
     */
    private int targetState = STATE_IDLE;
    /**
     * A seek in ms asked for before the player was ready; 0 means none.
     */
    private int seekWhenPrepared;
    private int bufferPercentage;
    private int videoWidth;
    private int videoHeight;
    @Nullable private OnCurrentStateChangeListener stateListener;
    @Nullable private MediaPlayer.OnInfoListener infoListener;
    @Nullable private MediaPlayer.OnErrorListener errorListener;
    @Nullable private MediaPlayer.OnPreparedListener preparedListener;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextureVideoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    public void setOnCurrentStateChangeListener(@Nullable OnCurrentStateChangeListener listener) {
        stateListener = listener;
    }

    public void setOnInfoListener(@Nullable MediaPlayer.OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnErrorListener(@Nullable MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnPreparedListener(@Nullable MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setVideoURI(@Nullable Uri uri) {
        this.uri = uri;
        seekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    private void setState(int newState) {
        // Skipped when the state is unchanged, so the listener hears each transition once.
        if (state == newState) return;
        state = newState;
        if (stateListener != null) stateListener.onPlayerStateChanged(newState);
    }

    private void openVideo() {
        // Without a surface nothing opens yet; onSurfaceTextureAvailable retries with the stored
        // URI.
        if (uri == null || surface == null) return;
        releasePlayer();
        MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setOnPreparedListener(this::onPrepared);
        mp.setOnVideoSizeChangedListener((p, width, height) -> {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        });
        mp.setOnCompletionListener(p -> {
            targetState = STATE_PLAYBACK_COMPLETED;
            setState(STATE_PLAYBACK_COMPLETED);
        });
        mp.setOnErrorListener((p, what, extra) -> {
            targetState = STATE_ERROR;
            setState(STATE_ERROR);
            // With no listener this returns false, and MediaPlayer then calls the completion
            // listener, which moves the state on to completed.
            return errorListener != null && errorListener.onError(p, what, extra);
        });
        mp.setOnInfoListener((p, what, extra) -> infoListener != null && infoListener.onInfo(p, what, extra));
        mp.setOnBufferingUpdateListener((p, percent) -> bufferPercentage = percent);
        try {
            bufferPercentage = 0;
            mp.setDataSource(getContext(), uri);
            mp.setSurface(surface);
            mp.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build());
            mp.setScreenOnWhilePlaying(true);
            mp.prepareAsync();
            setState(STATE_PREPARING);
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            targetState = STATE_ERROR;
            setState(STATE_ERROR);
            if (errorListener != null) {
                errorListener.onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    private void onPrepared(MediaPlayer mp) {
        setState(STATE_PREPARED);
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
        requestLayout();
        if (preparedListener != null) preparedListener.onPrepared(mp);
        // Pending work is applied in order: the listener first, then the saved seek, then playback
        // if start was called while preparing.
        if (seekWhenPrepared != 0) seekTo(seekWhenPrepared);
        if (targetState == STATE_PLAYING) start();
    }

    public boolean isInPlaybackState() {
        // True in prepared, playing, paused and completed; only in these states may the
        // MediaPlayer be started, paused or sought.
        return player != null && state != STATE_ERROR && state != STATE_IDLE && state != STATE_PREPARING;
    }

    public void start() {
        if (isInPlaybackState()) {
            player.start();
            setState(STATE_PLAYING);
        }
        // Set even when the player is not ready, so that onPrepared starts playback later.
        targetState = STATE_PLAYING;
    }

    public void pause() {
        if (isInPlaybackState() && player.isPlaying()) {
            player.pause();
            setState(STATE_PAUSED);
        }
        // Also cancels a start that was asked for before preparation finished.
        targetState = STATE_PAUSED;
    }

    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            player.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && player.isPlaying();
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        // -1 means the duration is not known yet.
        return isInPlaybackState() ? player.getDuration() : -1;
    }

    /**
     * The last percentage reported while buffering a stream; it is reset to 0 for each new open.
     */
    public int getBufferPercentage() {
        return player != null ? bufferPercentage : 0;
    }

    /** Stops and frees the player; setVideoURI opens a new one. */
    public void release() {
        releasePlayer();
        targetState = STATE_IDLE;
    }

    private void releasePlayer() {
        if (player != null) {
            // The player is reset before release; the state falls back to idle only if a player
            // existed.
            player.reset();
            player.release();
            player = null;
            setState(STATE_IDLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize gives the spec's size under AT_MOST or EXACTLY, and the video's size when
        // UNSPECIFIED.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            // The cross-multiplication is done in long to compare aspect ratios without overflow.
            // Example: a 1920x1080 video in 1000x1000 gives 1920000 > 1080000, so height =
            // 1000*1080/1920 = 562 and width stays 1000.
            if ((long) videoWidth * height > (long) width * videoHeight) {
                height = (int) ((long) width * videoHeight / videoWidth);
            } else {
                width = (int) ((long) height * videoWidth / videoHeight);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        // openVideo's failure path overwrites targetState with error, so the request made before
        // the surface existed is put back.
        int wanted = targetState;
        openVideo();
        targetState = wanted;
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture texture) {
        releasePlayer();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true tells the TextureView to release the SurfaceTexture itself; the Surface
        // made from it was already released above.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture texture) {
    }
}
