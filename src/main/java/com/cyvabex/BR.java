package com.cyvabex;

/**
 * Ids of the layout variables and bindable properties. Ids 0 to 28 are those of the app's
 * mapper table; the variables that only the bindings and their callers name follow in order.
 */
public class BR {
    public static final int _all = 0;
    public static final int avatar = 1;
    public static final int displayName = 2;
    public static final int empty = 3;
    public static final int emptyType = 4;
    public static final int familyId = 5;
    public static final int hintName = 6;
    public static final int invitePhone = 7;
    public static final int inviterName = 8;
    public static final int isLoading = 9;
    public static final int isNotRegister = 10;
    public static final int isSecondaryPage = 11;
    public static final int nickName = 12;
    public static final int person = 13;
    public static final int personInvite = 14;
    public static final int phone = 15;
    public static final int serverGroup = 16;
    public static final int showNewAppearanceDot = 17;
    public static final int showNewVersion = 18;
    public static final int showNewVersionDot = 19;
    public static final int skipVerifyPhone = 20;
    public static final int state = 21;
    public static final int subTitleText = 22;
    public static final int titleText = 23;
    public static final int uid = 24;
    public static final int userCenter = 25;
    public static final int vipObj = 26;
    public static final int vipPurchase = 27;
    public static final int vipType = 28;
    public static final int adapter = 29;
    public static final int config = 30;
    public static final int currentIndex = 31;
    public static final int editable = 32;
    public static final int enabled = 33;
    public static final int group = 34;
    public static final int hint = 35;
    public static final int layout = 36;
    public static final int level = 37;
    public static final int loading = 38;
    public static final int loggedIn = 39;
    public static final int model = 40;
    public static final int name = 41;
    public static final int newVersionShown = 42;
    public static final int outInfo = 43;
    public static final int path = 44;
    public static final int plan = 45;
    public static final int presenter = 46;
    public static final int sendEnabled = 47;
    public static final int subtitle = 48;
    public static final int title = 49;
    public static final int viewModel = 50;
    public static final int vipFriend = 51;
    public static final int vipVisible = 52;
    public static final int nextEnabled = 53;
    public static final int showTips = 54;
}
