package res;

import com.zenrimex.cyvabex.R;

/** Animations that the code reads through this class; each name is an alias of its R entry. */
public final class AnimRes {
    public static final int enter = R.anim.enter;
    public static final int exit = R.anim.exit;
    public static final int popEnter = R.anim.pop_enter;
    public static final int popExit = R.anim.pop_exit;
    public static final int slide_in_bottom = R.anim.slide_in_bottom;
    public static final int slide_out_bottom = R.anim.slide_out_bottom;

    private AnimRes() {
    }
}
