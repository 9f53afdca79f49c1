package app.res;

import com.zenrimex.cyvabex.R;

/** Integers that the code reads through this class; each name is an alias of its R entry. */
public final class IntegerIds {
    public static final int defaultCircleOrientation = R.integer.defaultCircleOrientation;
    public static final int recentStickerSpanCount = R.integer.recentStickerSpanCount;
    public static final int screenWidthDp = R.integer.screenWidthDp;
    public static final int smallestWidthDp = R.integer.smallestWidthDp;
    public static final int stickerSpanCount = R.integer.stickerSpanCount;

    private IntegerIds() {
    }
}
