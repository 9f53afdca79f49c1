package app.res;

import com.zenrimex.cyvabex.R;

/** Raw resources that the code reads through this class; each name is an alias of its R entry. */
public final class RawIds {
    public static final int location_map_style = R.raw.location_map_style;

    private RawIds() {
    }
}
