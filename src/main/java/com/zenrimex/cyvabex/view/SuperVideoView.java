/*
 * Wraps a TextureVideoView with a thumbnail, a controller bar (play/pause button, seek bar, time
 * labels) and callbacks to a VideoPlayStatusListener. State changes from the video view start or
 * stop progressUpdater, which refreshes the bar every second. A user drag sets seeking, which
 * suspends those updates until the touch ends. The controller appears on taps or play/pause and
 * hides after 3 seconds through hideControllerTask. The thumbnail stays until 200 ms after the
 * first frame renders. setVideoUri() must come before prepareAndPlay().
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.res.ResourceIds2;
import app.res.ResourceIdsPrimary;
import app.res.ViewIds;

import app.util2.DensityUtils;
import app.util2.DurationFormatter;

public class SuperVideoView extends FrameLayout implements TextureVideoView.OnCurrentStateChangeListener, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, MediaPlayer.OnInfoListener {
    /**
     * controllerEnabled gates tap toggling and icon updates. controllerVisible mirrors the
     * controller layout's visibility, and seeking is true between touch start and stop on the seek
     * bar.
     */
    public boolean controllerEnabled = true;
    public boolean seeking;
    public boolean controllerVisible;

    public TextureVideoView videoView;
    public ImageView thumbnailView;
    public VideoPlayStatusListener playStatusListener;
    public ConstraintLayout controllerLayout;
    public ImageView playPauseButton;
    public SeekBar progressBar;
    public TextView currentTimeView;
    public TextView durationView;
    public OnMediaControllerVisibleChangeListener controllerVisibleListener;

    public Uri videoUri;

    public SuperVideoView(@NonNull Context context) {
        this(context, null);
    }

    public SuperVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public final void initViews() {
        inflate(getContext(), ResourceIds2.layout_super_video_view, this);

        videoView = findViewById(ViewIds.video_view);
        thumbnailView = findViewById(ViewIds.thumbnail);

        controllerLayout = findViewById(ViewIds.controller_layout);
        progressBar = findViewById(ViewIds.progress_bar);
        currentTimeView = findViewById(ViewIds.current_time);
        durationView = findViewById(ViewIds.duration);
        playPauseButton = findViewById(ViewIds.play_pause);
        playPauseButton.setOnClickListener(this::onPlayPauseClicked);

        progressBar.setOnSeekBarChangeListener(this);
        videoView.setOnCurrentStateChangeListener(this);
        videoView.setOnInfoListener(this);
        setOnClickListener(this);
    }

    private void onPlayPauseClicked(View view) {
        togglePlayPause();
    }

    public void setVideoUri(Uri uri) {
        this.videoUri = uri;
    }

    public void setVideoPlayStatusListener(VideoPlayStatusListener listener) {
        this.playStatusListener = listener;
    }

    /**
     * Starts without showing the controller, unlike togglePlayPause().
     */
    public void prepareAndPlay() {
        videoView.setVideoURI(videoUri);
        startPlayback(false);
    }

    public void releasePlayer() {
        videoView.release();
        if (playStatusListener != null) {
            playStatusListener.onRelease();
        }
    }

    public void seekTo(int pos) {
        videoView.seekTo(pos);
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    public int getDuration() {
        return videoView.getDuration();
    }

    public ImageView getThumbnailView() {
        return thumbnailView;
    }

    public boolean isPlaying2() {
        return videoView.isPlaying();
    }

    public void togglePlayPause() {
        if (videoView.isPlaying()) {
            pausePlayback(true);
        } else {
            startPlayback(true);
        }
    }

    /**
     * Runs hideThumbnail(); onInfo() schedules it and stopPlayback() cancels it.
     */
    public final Runnable showThumbnailTask = this::hideThumbnail;

    private void hideThumbnail() {
        setThumbnailVisible(false);
    }

    public void setThumbnailVisible(boolean visible) {
        thumbnailView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void startPlayback(boolean showMediaController) {
        videoView.start();
        if (showMediaController) {
            showController(3_000);
        }
        if (playStatusListener != null) {
            playStatusListener.onPlay();
        }
    }

    public void pausePlayback(boolean showMediaController) {
        videoView.pause();
        if (showMediaController) {
            showController(3_000);
        }
        if (playStatusListener != null) {
            playStatusListener.onPause();
        }
    }

    public void stopPlayback() {
        releasePlayer();
        hideController();
        setThumbnailVisible(true);
        // Cancelling the pending task keeps a late run from hiding the thumbnail that was just
        // shown.
        thumbnailView.removeCallbacks(showThumbnailTask);
    }

    public final void toggleController() {
        if (controllerVisible) {
            hideController();
        } else {
            showController(3_000);
        }
    }

    public void hideController() {
        if (controllerVisible) setMediaControllerVisible(false);
    }

    /**
     * A timeout of 0 leaves the controller up until it is hidden directly. Any other value
     * replaces the pending hide, so repeated calls extend how long it stays.
     */
    public void showController(int timeout) {
        if (!controllerVisible) {
            setMediaControllerVisible(true);
        }
        if (timeout != 0) {
            removeCallbacks(hideControllerTask);
            postDelayed(hideControllerTask, timeout);
        }
    }

    /**
     * Sets controllerEnabled only; the controller's current visibility is left as it is.
     */
    public void setControllerVisible(boolean controllerVisible) {
        controllerEnabled = controllerVisible;
    }

    private void setMediaControllerVisible(boolean controllerVisible) {
        // Acts only on a real change, so the listener is told once per show or hide.
        if (this.controllerVisible != controllerVisible) {
            controllerLayout.setVisibility(controllerVisible ? View.VISIBLE : View.GONE);
            this.controllerVisible = controllerVisible;
            if (controllerVisibleListener != null) {
                controllerVisibleListener.onControllerVisibilityChanged(controllerVisible);
            }
        }
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        videoView.setOnErrorListener(listener);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        videoView.setOnPreparedListener(listener);
    }

    public final Runnable hideControllerTask = this::hideController;

    public void setOnMediaControllerVisibleChangeListener(OnMediaControllerVisibleChangeListener listener) {
        this.controllerVisibleListener = listener;
    }

    @Override
    public void onPlayerStateChanged(int playState) {
        // Code -1 hides the controller and 3 starts progress updates. Code 4 stops them, while 5
        // stops them, redraws the bar at position 0, hides the controller and reports completion.
        switch (playState) {
            case -1:
                hideController();
                break;
            case 3:
                post(progressUpdater);
                break;
            case 4:
                removeCallbacks(progressUpdater);
                break;
            case 5:
                removeCallbacks(progressUpdater);
                updateProgress(true);
                hideController();
                if (playStatusListener != null) playStatusListener.onComplete();
                break;
        }
        // The icon follows videoView.isPlaying() after every state change while the controller is
        // enabled.
        if (controllerEnabled) {
            updatePlayPauseIcon();
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                // Hides the thumbnail 200 ms after the first frame is drawn; returning true
                // reports the info as handled.
                thumbnailView.postDelayed(showThumbnailTask, 200);
                break;
        }
        return true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only a playing video is stopped here; a paused one is left as it is.
        if (isPlaying2()) {
            stopPlayback();
        }
    }

    @Override
    public void onClick(View v) {
        // Taps on the frame toggle the controller only when it is enabled and the video view
        // reports a playback state.
        if (controllerEnabled && videoView.isInPlaybackState()) {
            toggleController();
        }
    }

    public final void updatePlayPauseIcon() {
        if (videoView.isPlaying()) {
            playPauseButton.setImageResource(DensityUtils.getAttrResourceId(getContext(), ResourceIdsPrimary.video_pause_icon));
        } else {
            playPauseButton.setImageResource(DensityUtils.getAttrResourceId(getContext(), ResourceIdsPrimary.video_play_icon));
        }
    }

    // Updates the progress and reschedules itself at the next full second while playing
    public final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            int pos = updateProgress(false);
            if (!seeking) {
                if (videoView.isPlaying()) {
                    // Waits until the next whole second: at 2350 ms it waits 650 ms and fires at
                    // 3000 ms. Paused playback or an active drag ends the loop until something
                    // posts it again.
                    postDelayed(progressUpdater, (1000 - (pos % 1000)));
                }
            }
        }
    };

    public final int updateProgress(boolean eof) {
        // While seeking, the views are left to the drag handler and 0 is returned.
        if (seeking) return 0;
        int position = videoView.getCurrentPosition();
        int duration = videoView.getDuration();

        if (eof) position = 0;
        if (duration > 0) {
            // Progress is in thousandths of the duration, e.g. 30000 of 120000 ms gives 250. The
            // long product avoids int overflow for positions past about 35 minutes.
            long pos = 1000L * position / duration;
            progressBar.setProgress((int) pos);
        }

        int percent = videoView.getBufferPercentage();
        // The buffer percentage (0 to 100) is multiplied by 10 to fit the same 0 to 1000 scale.
        progressBar.setSecondaryProgress(percent * 10);

        currentTimeView.setText(DurationFormatter.format(getContext(), position));
        durationView.setText(DurationFormatter.format(getContext(), duration));
        return position;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Calls to setProgress() from updateProgress() are ignored here.
        if (!fromUser) return;
        // Multiplied as long because duration times progress exceeds the int range for long
        // videos, e.g. 3,000,000 ms times 1000. progressToPosition() turns the product into the
        // value passed to seekTo().
        long newPosition = ((long) videoView.getDuration() * progress);
        long newTime = DurationFormatter.progressToPosition(newPosition);
        videoView.seekTo((int) newTime);
        currentTimeView.setText(DurationFormatter.format(getContext(), newTime));
        if (playStatusListener != null) playStatusListener.onProgressChanged(seekBar, progress, true);
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        // A one-hour timeout keeps the controller up for the whole drag; seeking also makes
        // updateProgress() do nothing.
        showController(60 * 60 * 1000);
        seeking = true;
        removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        seeking = false;
        showController(3_000);
        // Restarts updates; if playback is paused the updater runs once and does not reschedule.
        post(progressUpdater);
    }

    public interface VideoPlayStatusListener {
        void onPlay();

        void onPause();

        void onComplete();

        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onRelease();
    }

    public interface OnMediaControllerVisibleChangeListener {
        void onControllerVisibilityChanged(boolean visible);
    }

    /** The same listener under the name the playback screen implements. */
    public interface ControllerVisibleListener extends OnMediaControllerVisibleChangeListener {
    }

}
