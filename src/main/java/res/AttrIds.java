package res;

import com.zenrimex.cyvabex.R;

/** Theme attributes that the code reads through this class; each name is an alias of its R entry. */
public final class AttrIds {
    public static final int colorAccent = R.attr.colorAccent;
    public static final int iconColor = R.attr.iconColor;
    public static final int imMoreIconBg = R.attr.imMoreIconBg;
    public static final int imMoreMyCardIcon = R.attr.imMoreMyCardIcon;
    public static final int sendButtonTint = R.attr.sendButtonTint;
    public static final int unboundSummaryColor = R.attr.unboundSummaryColor;

    private AttrIds() {
    }
}
