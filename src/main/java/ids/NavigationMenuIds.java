package ids;

import com.zenrimex.cyvabex.R;

/** Menus that the code reads through this class; each name is an alias of its R entry. */
public final class NavigationMenuIds {
    public static final int home = R.menu.home;

    private NavigationMenuIds() {
    }
}
