package com.zenrimex.cyvabex.talkie;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.zenrimex.cyvabex.R;

/**
 * The banner of the talkie screen that shows while a voice message plays: it holds the content of
 * layout view_talkie_playing_notification.
 */
public class JTTalkiePlayingNotificationView extends FrameLayout {

    public JTTalkiePlayingNotificationView(Context context) {
        this(context, null);
    }

    public JTTalkiePlayingNotificationView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JTTalkiePlayingNotificationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_talkie_playing_notification, this, true);
    }
}
