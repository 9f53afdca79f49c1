package oh;

import com.zenrimex.cyvabex.R;

/** View ids that the chat screen reads through this class; each name is an alias of its R entry. */
public final class i_2 {
    public static final int Bi = R.id.tv_stranger_tip;
    public static final int o9 = R.id.action_photo;
    public static final int T8 = R.id.action_camera;
    public static final int Y9 = R.id.action_voice;
    public static final int c9 = R.id.action_expression;
    public static final int a9 = R.id.action_doodle;
    public static final int W6 = R.id.action_send;
    /** The photo button both counts as "photo" and opens the media picker. */
    public static final int M8 = R.id.action_photo;

    private i_2() {
    }
}
