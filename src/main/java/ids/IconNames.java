package ids;

import com.zenrimex.cyvabex.R;

/** Mipmaps that the code reads through this class; each name is an alias of its R entry. */
public final class IconNames {
    public static final int appIcon1 = R.mipmap.app_icon1;
    public static final int appIcon2 = R.mipmap.app_icon2;
    public static final int appIcon3 = R.mipmap.app_icon3;
    public static final int appIcon4 = R.mipmap.app_icon4;
    public static final int appIcon5 = R.mipmap.app_icon5;
    public static final int appIcon6 = R.mipmap.app_icon6;
    public static final int appIcon7 = R.mipmap.app_icon7;
    public static final int appIcon8 = R.mipmap.app_icon8;
    public static final int appIconDefault = R.mipmap.app_icon_default;

    private IconNames() {
    }
}
