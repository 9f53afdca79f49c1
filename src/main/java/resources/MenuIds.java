package resources;

import com.zenrimex.cyvabex.R;

/** Menus that the code reads through this class; each name is an alias of its R entry. */
public final class MenuIds {
    public static final int theme = R.menu.theme;

    private MenuIds() {
    }
}
