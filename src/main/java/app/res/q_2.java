package app.res;

import com.zenrimex.cyvabex.R;

/** Strings that the chat screen reads through this class; each name is an alias of its R entry. */
public final class q_2 {
    public static final int Yl = R.string.conf_notification_video;
    public static final int Xl = R.string.conf_notification_audio;
    public static final int f9 = R.string.stranger_tip;

    private q_2() {
    }
}
