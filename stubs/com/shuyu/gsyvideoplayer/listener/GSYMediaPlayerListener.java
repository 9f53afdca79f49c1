/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which the registry does not serve.  What the media player tells the view that plays through it.
 */
package com.shuyu.gsyvideoplayer.listener;

public interface GSYMediaPlayerListener {
    void onPrepared();

    void onAutoCompletion();

    void onCompletion();

    void onBufferingUpdate(int percent);

    void onSeekComplete();

    void onError(int what, int extra);

    void onInfo(int what, int extra);

    void onVideoSizeChanged();

    void onVideoPause();

    void onVideoResume();
}
