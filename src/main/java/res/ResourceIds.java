package res;

import com.zenrimex.cyvabex.R;

/** Layouts, drawables that the code reads through this class; each name is an alias of its R entry. */
public final class ResourceIds {
    public static final int activity_family_join_preview = R.layout.activity_family_join_preview;
    public static final int flipTextBackground = R.drawable.flip_text_background;
    public static final int flipTextShade = R.drawable.flip_text_shade;
    public static final int item_family_join_member = R.layout.item_family_join_member;

    private ResourceIds() {
    }
}
