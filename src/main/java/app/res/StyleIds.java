package app.res;

import com.zenrimex.cyvabex.R;

/** Styles that the code reads through this class; each name is an alias of its R entry. */
public final class StyleIds {
    public static final int BLUE_WHALE = R.style.BLUE_WHALE;
    public static final int BUBBLES = R.style.BUBBLES;
    public static final int CHASE = R.style.CHASE;
    public static final int CHRISTMAS = R.style.CHRISTMAS;
    public static final int CHRISTMAS_RAT = R.style.CHRISTMAS_RAT;
    public static final int CHRISTMAS_SPECIAL_2024 = R.style.CHRISTMAS_SPECIAL_2024;
    public static final int CLASSIC_RED = R.style.CLASSIC_RED;
    public static final int LOCAL_AMBER = R.style.LOCAL_AMBER;
    public static final int LOCAL_BLUE = R.style.LOCAL_BLUE;
    public static final int LOCAL_DEEP_GREEN = R.style.LOCAL_DEEP_GREEN;
    public static final int LOCAL_DEEP_ORANGE = R.style.LOCAL_DEEP_ORANGE;
    public static final int LOCAL_DEEP_PINK = R.style.LOCAL_DEEP_PINK;
    public static final int LOCAL_DELICATE_PURPLE = R.style.LOCAL_DELICATE_PURPLE;
    public static final int LOCAL_GREEN = R.style.LOCAL_GREEN;
    public static final int LOCAL_INDIGO = R.style.LOCAL_INDIGO;
    public static final int LOCAL_LIGHT_BLUE = R.style.LOCAL_LIGHT_BLUE;
    public static final int LOCAL_LIGHT_PURPLE = R.style.LOCAL_LIGHT_PURPLE;
    public static final int LOCAL_ORANGE = R.style.LOCAL_ORANGE;
    public static final int LOCAL_PINK = R.style.LOCAL_PINK;
    public static final int LOCAL_PURPLE = R.style.LOCAL_PURPLE;
    public static final int momentPopupStyle = R.style.momentPopupStyle;
    public static final int moreCommentsTextAppearance = R.style.moreCommentsTextAppearance;
    public static final int popup_animation = R.style.popup_animation;
    public static final int PopupAnimation = R.style.PopupAnimation;
    public static final int PURE = R.style.PURE;
    public static final int RATS = R.style.RATS;
    public static final int splash_theme = R.style.splash_theme;
    public static final int stickerPreview = R.style.stickerPreview;

    private StyleIds() {
    }
}
