package res;

import com.zenrimex.cyvabex.R;

/** Arrays that the code reads through this class; each name is an alias of its R entry. */
public final class ArrayIds {
    public static final int countryCodesArrayId = R.array.countryCodesArrayId;

    private ArrayIds() {
    }
}
