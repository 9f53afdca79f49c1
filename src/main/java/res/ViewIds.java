/*
 * Collects view ids from R.id under names the code uses, every field a copy of its R entry taken
 * when the class loads; the private constructor rules out instances.
 */
package res;

import com.zenrimex.cyvabex.R;

/** View and item ids that the code reads through this class; each name is an alias of its R entry. */
public final class ViewIds {
    public static final int avatar = R.id.avatar;
    public static final int backButton = R.id.backButton;
    public static final int badgeView = R.id.badgeView;
    public static final int cardView = R.id.cardView;
    public static final int distance = R.id.distance;
    public static final int footerButton = R.id.footerButton;
    public static final int iconView = R.id.iconView;
    public static final int locationStatus = R.id.locationStatus;
    /**
     * name, nameText and nameView are three separate R.id entries, as are titleText and titleView;
     * a lookup must use the one its layout declares.
     */
    public static final int name = R.id.name;
    public static final int nameText = R.id.nameText;
    public static final int nameView = R.id.nameView;
    public static final int phoneText = R.id.phoneText;
    public static final int proBadge = R.id.proBadge;
    public static final int recyclerView = R.id.recyclerView;
    public static final int selectedIcon = R.id.selectedIcon;
    public static final int subtitleText = R.id.subtitleText;
    public static final int thumbnailView = R.id.thumbnailView;
    public static final int titleText = R.id.titleText;
    public static final int titleView = R.id.titleView;

    private ViewIds() {
    }
}
