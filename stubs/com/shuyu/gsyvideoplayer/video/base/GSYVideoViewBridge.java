/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which the registry does not serve.  The media player as a view sees it.
 */
package com.shuyu.gsyvideoplayer.video.base;

import android.view.Surface;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;

public interface GSYVideoViewBridge {
    GSYMediaPlayerListener listener();

    void setListener(GSYMediaPlayerListener listener);

    void prepare(String url, boolean looping);

    void setDisplay(Surface surface);

    void start();

    void pause();

    void seekTo(long time);

    boolean isPlaying();

    long getCurrentPosition();

    long getDuration();

    int getVideoWidth();

    int getVideoHeight();

    int getBufferedPercentage();

    void releaseMediaPlayer();
}
