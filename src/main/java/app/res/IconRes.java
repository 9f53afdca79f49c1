package app.res;

import com.zenrimex.cyvabex.R;

/** Drawables that the code reads through this class; each name is an alias of its R entry. */
public final class IconRes {
    public static final int videoPoster = R.drawable.video_poster;

    private IconRes() {
    }
}
