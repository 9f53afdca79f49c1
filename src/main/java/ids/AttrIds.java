package ids;

import com.zenrimex.cyvabex.R;

/** Theme attributes that the code reads through this class; each name is an alias of its R entry. */
public final class AttrIds {
    public static final int enabledTextColor = R.attr.enabledTextColor;

    private AttrIds() {
    }
}
