package app.res;

import com.zenrimex.cyvabex.R;

/** Raw resources that the code reads through this class; each name is an alias of its R entry. */
public final class RawRes {
    public static final int talkie_alert = R.raw.talkie_alert;
    public static final int talkie_end = R.raw.talkie_end;
    public static final int talkie_notice = R.raw.talkie_notice;
    public static final int talkie_start = R.raw.talkie_start;

    private RawRes() {
    }
}
