package resources;

import com.zenrimex.cyvabex.R;

/** Booleans that the code reads through this class; each name is an alias of its R entry. */
public final class BoolIds {
    public static final int night_mode = R.bool.night_mode;

    private BoolIds() {
    }
}
