package res;

import com.zenrimex.cyvabex.R;

/** Raw resources that the code reads through this class; each name is an alias of its R entry. */
public final class RawIds {
    public static final int splash_animation = R.raw.splash_animation;

    private RawIds() {
    }
}
