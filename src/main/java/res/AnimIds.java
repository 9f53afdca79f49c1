package res;

import com.zenrimex.cyvabex.R;

/** Animations that the code reads through this class; each name is an alias of its R entry. */
public final class AnimIds {
    public static final int enterAnim = R.anim.enter_anim;
    public static final int exitAnim = R.anim.exit_anim;
    public static final int focus = R.anim.focus;

    private AnimIds() {
    }
}
