package com.zenrimex.cyvabex.bean;

import androidx.annotation.Keep;

/**
 * The conference's "confExpand" extra (JSON): whether it is a video conference.
 */
@Keep
public class ConfExtraInfo {

    private boolean video;

    public ConfExtraInfo(boolean video) {
        this.video = video;
    }

    public boolean isVideo() {
        return video;
    }
}
