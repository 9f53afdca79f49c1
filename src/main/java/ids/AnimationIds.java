package ids;

import com.zenrimex.cyvabex.R;

/** Raw resources that the code reads through this class; each name is an alias of its R entry. */
public final class AnimationIds {
    public static final int launch1 = R.raw.launch1;
    public static final int launch2 = R.raw.launch2;
    public static final int launch3 = R.raw.launch3;

    private AnimationIds() {
    }
}
