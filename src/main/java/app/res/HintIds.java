package app.res;

import com.zenrimex.cyvabex.R;

/** String resources that the code reads through this class; each name is an alias of its R entry. */
public final class HintIds {
    public static final int connectionLost = R.string.connectionLost;

    private HintIds() {
    }
}
