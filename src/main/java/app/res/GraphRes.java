package app.res;

import com.zenrimex.cyvabex.R;

/** Navigation graphs that the code reads through this class; each name is an alias of its R entry. */
public final class GraphRes {
    public static final int about = R.navigation.about;
    public static final int b = R.navigation.b;
    public static final int feedback = R.navigation.feedback;
    public static final int nav_second_phone = R.navigation.nav_second_phone;
    public static final int out_chat_graph = R.navigation.out_chat_graph;
    public static final int privacy = R.navigation.privacy;
    public static final int second_phone_nav = R.navigation.second_phone_nav;
    public static final int settingsCall = R.navigation.settings_call;
    public static final int verifyPhone = R.navigation.verify_phone;

    private GraphRes() {
    }
}
