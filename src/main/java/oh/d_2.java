package oh;

import com.zenrimex.cyvabex.R;

/** Drawables that the chat screen reads through this class; each name is an alias of its R entry. */
public final class d_2 {
    /** The toolbar's navigation icon while messages are being selected. */
    public static final int G0 = R.drawable.ic_close;
    /** The toolbar's navigation icon otherwise. */
    public static final int g1 = R.drawable.ic_back;

    private d_2() {
    }
}
