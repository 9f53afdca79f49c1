package player;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

import com.zenrimex.cyvabex.view.SuperVideoView;

/**
 * Follows a SuperVideoView's play status, as its listener from construction: the thumbnail shows
 * while the video is not playing and the screen stays on while it plays. setVisibility shows or
 * hides the video's controls (hidden while its page is dragged away). Subclasses add to the
 * onPlay... hooks and call super.
 */
public class DisplayHelper implements SuperVideoView.VideoPlayStatusListener {
    public final Context context;
    public final SuperVideoView videoView;

    public DisplayHelper(Context context, SuperVideoView videoView) {
        this.context = context;
        this.videoView = videoView;
        videoView.setVideoPlayStatusListener(this);
    }

    public void setVisibility(int visibility) {
        videoView.setControllerVisible(visibility == View.VISIBLE);
    }

    public void onPlayStarted() {
        videoView.setThumbnailVisible(false);
        videoView.setKeepScreenOn(true);
    }

    public void onPlayPaused() {
        videoView.setKeepScreenOn(false);
    }

    public void onPlayCompleted() {
        videoView.setThumbnailVisible(true);
        videoView.setKeepScreenOn(false);
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    public void onPlayReleased() {
        videoView.setKeepScreenOn(false);
    }

    @Override
    public void onPlay() {
        onPlayStarted();
    }

    @Override
    public void onPause() {
        onPlayPaused();
    }

    @Override
    public void onComplete() {
        onPlayCompleted();
    }

    @Override
    public void onRelease() {
        onPlayReleased();
    }
}
