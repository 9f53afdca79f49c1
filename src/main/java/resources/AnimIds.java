package resources;

import com.zenrimex.cyvabex.R;

/** Animations that the code reads through this class; each name is an alias of its R entry. */
public final class AnimIds {
    public static final int fade_out = R.anim.fade_out;

    private AnimIds() {
    }
}
