/*
 * Gives each layout variable id a constant under the name the bindings read it by. Every field
 * copies the matching BR value, so the class holds no state of its own.
 */
package app.res;

import com.cyvabex.BR;

/**
 * The layout variable ids under the names that the bindings read them by.
 */
public final class VariableIds {

    public static final int _all = BR._all;
    public static final int adapter = BR.adapter;
    /**
     * This is the same id as _all, so both names address one variable. Keep them equal if either
     * changes.
     */
    public static final int all = BR._all;
    public static final int avatar = BR.avatar;
    public static final int currentIndex = BR.currentIndex;
    public static final int displayName = BR.displayName;
    public static final int editable = BR.editable;
    public static final int enabled = BR.enabled;
    public static final int hint = BR.hint;
    public static final int level = BR.level;
    public static final int loading = BR.loading;
    public static final int loggedIn = BR.loggedIn;
    public static final int model = BR.model;
    public static final int newVersionShown = BR.newVersionShown;
    public static final int outInfo = BR.outInfo;
    public static final int path = BR.path;
    public static final int person = BR.person;
    public static final int phone = BR.phone;
    public static final int plan = BR.plan;
    public static final int presenter = BR.presenter;
    public static final int sendEnabled = BR.sendEnabled;
    public static final int serverGroup = BR.serverGroup;
    public static final int title = BR.title;
    public static final int titleText = BR.titleText;
    public static final int uid = BR.uid;
    public static final int userCenter = BR.userCenter;
    public static final int viewModel = BR.viewModel;
    public static final int vipFriend = BR.vipFriend;

    /**
     * The private constructor keeps the class from being instantiated, so callers use only its
     * constants.
     */
    private VariableIds() {
    }
}
