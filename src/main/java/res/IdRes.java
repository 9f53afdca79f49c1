package res;

import com.zenrimex.cyvabex.R;

/** View and item ids that the code reads through this class; each name is an alias of its R entry. */
public final class IdRes {
    public static final int btn_avatar = R.id.btn_avatar;
    public static final int btn_resend = R.id.btn_resend;
    public static final int tv_call_log_text = R.id.tv_call_log_text;

    private IdRes() {
    }
}
