package app.res;

import com.zenrimex.cyvabex.R;

/** String resources that the code reads through this class; each name is an alias of its R entry. */
public final class AppStrings {
    public static final int Cancel = R.string.Cancel;
    public static final int OK = R.string.OK;
    public static final int vip_free_tip = R.string.vip_free_tip;

    private AppStrings() {
    }
}
