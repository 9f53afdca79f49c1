/*
 * Each value is an attribute id, not the attribute's value. The drawable, colour, dimension or
 * layout behind it must be resolved against the current theme, so one id can give different
 * results under different themes.
 */
package app.res;

import com.zenrimex.cyvabex.R;

/** Theme attributes that the code reads through this class; each name is an alias of its R entry. */
public final class AttrIds {
    public static final int commentBackground = R.attr.commentBackground;
    public static final int commentBackgroundLast = R.attr.commentBackgroundLast;
    public static final int commentBackgroundWide = R.attr.commentBackgroundWide;
    public static final int handMedium = R.attr.handMedium;
    public static final int header_text_color = R.attr.header_text_color;
    public static final int headerBackground = R.attr.headerBackground;
    public static final int headerBackgroundWithComments = R.attr.headerBackgroundWithComments;
    public static final int likesBottomMargin = R.attr.likesBottomMargin;
    public static final int linkPlaceholder = R.attr.linkPlaceholder;
    public static final int loadMoreLayout = R.attr.loadMoreLayout;
    public static final int postBottomMargin = R.attr.postBottomMargin;

    /**
     * The private constructor leaves no instance to create; the class only holds constants.
     */
    private AttrIds() {
    }
}
