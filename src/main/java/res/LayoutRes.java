package res;

import com.zenrimex.cyvabex.R;

/** Layouts that the code reads through this class; each name is an alias of its R entry. */
public final class LayoutRes {
    public static final int viewImRecordVoice = R.layout.view_im_record_voice;

    private LayoutRes() {
    }
}
