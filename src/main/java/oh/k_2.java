package oh;

import com.zenrimex.cyvabex.R;

/** Layouts that the chat screen reads through this class; each name is an alias of its R entry. */
public final class k_2 {
    public static final int j4 = R.layout.view_stranger_tip;

    private k_2() {
    }
}
