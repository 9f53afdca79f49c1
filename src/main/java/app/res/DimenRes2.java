package app.res;

import com.zenrimex.cyvabex.R;

/** Raw resources that the code reads through this class; each name is an alias of its R entry. */
public final class DimenRes2 {
    public static final int defaultAnimation = R.raw.default_animation;
    public static final int DIAL_SOUND = R.raw.dial_sound;
    public static final int enabledAnimation = R.raw.enabled_animation;
    public static final int HANGUP_SOUND = R.raw.hangup_sound;
    public static final int hiddenStateAnimation = R.raw.hidden_state_animation;
    public static final int MESSAGE_SOUND = R.raw.message_sound;
    public static final int otherStateAnimation = R.raw.other_state_animation;

    private DimenRes2() {
    }
}
