/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which the registry does not serve.  The one media player of the process (the platform MediaPlayer), shared by
 * the player views: the view that prepares a video becomes its listener and gets its events on the
 * main thread.
 */
package com.shuyu.gsyvideoplayer;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge;

import java.lang.ref.WeakReference;

public class GSYVideoManager implements GSYVideoViewBridge {
    private static GSYVideoManager videoManager;

    private final Handler main = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private WeakReference<GSYMediaPlayerListener> listener;
    private Surface surface;
    private boolean prepared;
    private int bufferedPercentage;

    public static synchronized GSYVideoManager instance() {
        if (videoManager == null) {
            videoManager = new GSYVideoManager();
        }
        return videoManager;
    }

    /** Stops and releases the player; the view that used it is told it completed. */
    public static void releaseAllVideos() {
        GSYVideoManager manager = instance();
        GSYMediaPlayerListener current = manager.listener();
        if (current != null) {
            current.onCompletion();
        }
        manager.releaseMediaPlayer();
    }

    public static void onPause() {
        GSYMediaPlayerListener current = instance().listener();
        if (current != null) {
            current.onVideoPause();
        }
    }

    public static void onResume() {
        GSYMediaPlayerListener current = instance().listener();
        if (current != null) {
            current.onVideoResume();
        }
    }

    @Override
    public GSYMediaPlayerListener listener() {
        return listener == null ? null : listener.get();
    }

    @Override
    public void setListener(GSYMediaPlayerListener listener) {
        this.listener = listener == null ? null : new WeakReference<>(listener);
    }

    /**
     * This stub prepare takes only a URL and a looping flag, and it builds a platform MediaPlayer
     * on the calling thread. GSYVideoPlayer's prepare also takes headers, speed and cache
     * settings, and by default it plays through its IJK-based player, not the platform
     * MediaPlayer. The CacheFactory setting is never read here, so no proxy cache is used.
     */
    @Override
    public void prepare(final String url, final boolean looping) {
        releaseMediaPlayer();
        prepared = false;
        bufferedPercentage = 0;
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(mp -> {
            prepared = true;
            GSYMediaPlayerListener l = listener();
            if (l != null) {
                l.onPrepared();
            }
        });
        player.setOnCompletionListener(mp -> {
            GSYMediaPlayerListener l = listener();
            if (l != null) {
                l.onAutoCompletion();
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            GSYMediaPlayerListener l = listener();
            if (l != null) {
                l.onError(what, extra);
            }
            return true;
        });
        player.setOnInfoListener((mp, what, extra) -> {
            GSYMediaPlayerListener l = listener();
            if (l != null) {
                l.onInfo(what, extra);
            }
            return false;
        });
        player.setOnBufferingUpdateListener((mp, percent) -> {
            bufferedPercentage = percent;
            GSYMediaPlayerListener l = listener();
            if (l != null) {
                l.onBufferingUpdate(percent);
            }
        });
        player.setOnSeekCompleteListener(mp -> {
            GSYMediaPlayerListener l = listener();
            if (l != null) {
                l.onSeekComplete();
            }
        });
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            GSYMediaPlayerListener l = listener();
            if (l != null) {
                l.onVideoSizeChanged();
            }
        });
        try {
            player.setDataSource(url);
            player.setLooping(looping);
            if (surface != null) {
                player.setSurface(surface);
            }
            player.prepareAsync();
        } catch (Exception e) {
            main.post(() -> {
                GSYMediaPlayerListener l = listener();
                if (l != null) {
                    l.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            });
        }
    }

    @Override
    public void setDisplay(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void start() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
        }
    }

    @Override
    public void pause() {
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void seekTo(long time) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo((int) time);
        }
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public int getVideoWidth() {
        return mediaPlayer != null && prepared ? mediaPlayer.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return mediaPlayer != null && prepared ? mediaPlayer.getVideoHeight() : 0;
    }

    @Override
    public int getBufferedPercentage() {
        return bufferedPercentage;
    }

    @Override
    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        bufferedPercentage = 0;
    }
}
