package app.res;

import com.zenrimex.cyvabex.R;

/** Menus that the code reads through this class; each name is an alias of its R entry. */
public final class MenuRes {
    public static final int friend_conversation = R.menu.friend_conversation;
    public static final int group_conversation = R.menu.group_conversation;
    public static final int menu_image_crop = R.menu.menu_image_crop;
    public static final int tab_friends = R.menu.tab_friends;
    public static final int web_view = R.menu.web_view;

    private MenuRes() {
    }
}
