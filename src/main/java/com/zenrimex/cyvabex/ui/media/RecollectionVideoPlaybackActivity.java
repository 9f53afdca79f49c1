/*
 * Plays a recorded video full screen with an optional second "self" video overlaid on it, both
 * paths and a thumbnail coming from the extras that start writes. onThemeReady registers a play
 * status listener on the main view, so starting, pausing, seeking, completing and releasing the
 * main video are mirrored on the self view while it is visible. The self view is sized from its
 * own video dimensions once prepared and is hidden if those are missing or its playback fails.
 * Positions are saved in onStop and restored in onStart.
 */
package com.zenrimex.cyvabex.ui.media;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import androidx.appcompat.widget.Toolbar;

import player.DisplayHelper;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.view.SuperVideoView;
import com.cyvabex.cloud.lemon.ST_MTC_RECT;

import app.image.ImageLoader;

import java.io.File;

import app.window.ActivityWindowKt;

import app.res.ViewIds;
import app.res.ResourceIds2;

import app.system.VideoSizeCalculator;

import recyclerview.insets.WindowInsetsHelper;

import app.util2.DensityUtils;
import app.util2.SystemServices;

public class RecollectionVideoPlaybackActivity extends BaseActivity implements SuperVideoView.ControllerVisibleListener {

    /**
     * The self view's visibility tells whether a second video is in use: each sync step checks it,
     * it is made visible only when a self path is given, and it is hidden again on error or on
     * missing dimensions.
     */
    public SuperVideoView videoView;
    public SuperVideoView selfVideoView;
    public Toolbar toolbar;

    /**
     * -1 means nothing saved yet; onStop stores the current positions and onStart seeks back to
     * them.
     */
    public int savedPosition = -1;
    public int savedSelfPosition = -1;

    /**
     * Size of the self video, set when it is prepared and read by updateVideoLayout; 0 until then.
     */
    public int videoWidth;
    public int videoHeight;

    /**
     * The extra keys must match those read in onThemeReady, including the "with" spelling of the
     * width key.
     */
    public static void start(Context context, String uri, String uriSelf, String thumb, int width, int height, boolean autoplay) {
        Intent intent = new Intent();
        intent.setClass(context, RecollectionVideoPlaybackActivity.class);
        intent.putExtra("extra_video_path", uri);
        intent.putExtra("extra_video_path_self", uriSelf);
        intent.putExtra("extra_video_thumbnail_path", thumb);
        intent.putExtra("extra_video_thumbnail_with", width);
        intent.putExtra("extra_video_thumbnail_height", height);
        intent.putExtra("extra_video_start", autoplay);
        context.startActivity(intent);
    }

    @Override
    public String getLogTag() {
        return "RecollectionVideoPlaybackActivity";
    }

    @Override
    public int getLayoutId() {
        return ResourceIds2.activity_recollection_video_playback;
    }

    @Override
    public String getTitleText() {
        return "";
    }

    @Override
    public void onThemeReady(Bundle savedInstanceState) {
        super.onThemeReady(savedInstanceState);
        ActivityWindowKt.setLightStatusBars(this, false);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        String uri = getIntent().getStringExtra("extra_video_path");
        String selfUri = getIntent().getStringExtra("extra_video_path_self");
        String thumb = getIntent().getStringExtra("extra_video_thumbnail_path");
        int width = getIntent().getIntExtra("extra_video_thumbnail_with", 0);
        int height = getIntent().getIntExtra("extra_video_thumbnail_height", 0);
        boolean autoplay = getIntent().getBooleanExtra("extra_video_start", false);

        toolbar = findViewById(ViewIds.toolbar);
        WindowInsetsHelper.applyPadding(toolbar, true, true, true, false);
        selfVideoView = findViewById(ViewIds.video_self_view);
        videoView = findViewById(ViewIds.playback_video_view);
        videoView.setVideoUri(Uri.parse(uri));
        videoView.setVideoPlayStatusListener(new DisplayHelper(this, videoView) {
            // Passed as the fullscreen check to the touch listener attached when playback starts;
            // it reports landscape orientation, as isFullscreen does.
            private boolean isActivityVisible() {
                return DensityUtils.isLandscape(RecollectionVideoPlaybackActivity.this);
            }

            @Override
            public void onPlayStarted() {
                super.onPlayStarted();
                // The self video starts whenever the main one does, which covers starts from the
                // controls as well as autoplay, and gets its fullscreen touch listener at that
                // point.
                if (selfVideoView.getVisibility() == View.VISIBLE) {
                    selfVideoView.startPlayback(false);
                    selfVideoView.setOnTouchListener(new VideoSizeCalculator.FullscreenTouchListener(RecollectionVideoPlaybackActivity.this,
                        this::isActivityVisible, 0));
                }
            }

            @Override
            public void onPlayPaused() {
                super.onPlayPaused();
                if (selfVideoView.getVisibility() == View.VISIBLE) {
                    selfVideoView.pausePlayback(false);
                }
            }

            @Override
            public void onPlayCompleted() {
                super.onPlayCompleted();
                // On completion the touch listener is removed and the self view's layout is
                // recomputed from its video size.
                if (selfVideoView.getVisibility() == View.VISIBLE) {
                    selfVideoView.setOnTouchListener(null);
                    resumeVideoLayout(RecollectionVideoPlaybackActivity.this);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                super.onProgressChanged(seekBar, progress, fromUser);
                // Forwarding each seek bar change lets the self view follow the main view's
                // progress.
                if (selfVideoView.getVisibility() == View.VISIBLE) {
                    selfVideoView.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onPlayReleased() {
                super.onPlayReleased();
                if (selfVideoView.getVisibility() == View.VISIBLE) {
                    selfVideoView.releasePlayer();
                }
            }
        });
        // Only when a self path is given is the self view shown, without a controller of its own;
        // its prepare and error listeners then drive its layout and hiding.
        if (!TextUtils.isEmpty(selfUri)) {
            selfVideoView.setOnPreparedListener(this::onVideoPrepared);
            selfVideoView.setVideoUri(Uri.parse(selfUri));
            selfVideoView.setControllerVisible(false);
            selfVideoView.setVisibility(View.VISIBLE);
            selfVideoView.setOnErrorListener(this::onVideoError);
        }

        // The thumbnail is loaded from the video file itself when a video path is given, and from
        // the thumbnail path only when that path is empty.
        ImageLoader.loadThumbnail(Uri.fromFile(new File(TextUtils.isEmpty(uri) ? thumb : uri)), width, height, videoView.getThumbnailView());
        videoView.setOnMediaControllerVisibleChangeListener(this);
        // With autoplay both videos are prepared and played together; without it nothing plays
        // until started from the main view.
        if (autoplay) {
            videoView.prepareAndPlay();
            if (selfVideoView.getVisibility() == View.VISIBLE) {
                selfVideoView.prepareAndPlay();
                selfVideoView.setOnTouchListener(new VideoSizeCalculator.FullscreenTouchListener(this, this::isFullscreen, 0));
            }
        }
    }

    @Override
    public void onDestroy() {
        // The main player is released directly; the self player is released through
        // onPlayReleased while it is visible, and directly here when it is hidden.
        if (selfVideoView.getVisibility() != View.VISIBLE) {
            selfVideoView.releasePlayer();
        }
        videoView.releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Seeking happens only after an earlier onStop saved a position, so the first start leaves
        // both players untouched. The self video is seeked only for a saved position above 0; a
        // saved 0 leaves it where it is.
        if (savedPosition >= 0) {
            videoView.seekTo(savedPosition);
            if (selfVideoView.getVisibility() == View.VISIBLE && savedSelfPosition > 0) {
                selfVideoView.seekTo(savedSelfPosition);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the main player is paused here; the self position is saved only while the self view
        // is visible.
        savedPosition = videoView.getCurrentPosition();
        videoView.pausePlayback(false);
        if (selfVideoView.getVisibility() == View.VISIBLE) {
            savedSelfPosition = selfVideoView.getCurrentPosition();
        }
    }

    @Override
    public void onControllerVisibilityChanged(boolean visible) {
        // The toolbar follows the main view's media controller, showing and hiding with the
        // playback controls.
        toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getTrackFrom() {
        return "recollectionVideoPlayback";
    }

    private void onVideoPrepared(MediaPlayer mp) {
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
        updateVideoLayout();
    }

    public final DisplayMetrics getScreenMetrics() {
        WindowManager wm = SystemServices.getWindowManager(this);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * The rect is computed from the self video's size against the full screen size, with the last
     * argument true for a wider-than-tall video, e.g. 1280 by 720 passes true and 720 by 1280
     * passes false. A zero dimension means the size is unknown, and the self view is hidden
     * instead.
     */
    public final void updateVideoLayout() {
        if (videoWidth > 0 && videoHeight > 0) {
            DisplayMetrics dm = getScreenMetrics();
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            ST_MTC_RECT rect = VideoSizeCalculator.calculateRect(this, videoWidth, videoHeight, screenWidth, screenHeight, videoWidth > videoHeight);
            VideoSizeCalculator.applyRect(selfVideoView, rect);
        } else {
            selfVideoView.setVisibility(View.GONE);
        }
    }

    /**
     * Hiding the self view makes every later sync call skip it; returning true marks the error as
     * handled, so MediaPlayer does not also call the completion listener.
     */
    private boolean onVideoError(MediaPlayer mp, int what, int extra) {
        selfVideoView.setVisibility(View.GONE);
        return true;
    }

    public static void resumeVideoLayout(RecollectionVideoPlaybackActivity activity) {
        activity.updateVideoLayout();
    }

    private boolean isFullscreen() {
        return DensityUtils.isLandscape(RecollectionVideoPlaybackActivity.this);
    }

    @Override
    public int getPreferredOrientation() {
        return -1;
    }

    public static SuperVideoView getSelfVideoView(RecollectionVideoPlaybackActivity activity) {
        return activity.selfVideoView;
    }
}
