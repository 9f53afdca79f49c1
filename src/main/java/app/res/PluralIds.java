package app.res;

import com.zenrimex.cyvabex.R;

/** Plurals that the code reads through this class; each name is an alias of its R entry. */
public final class PluralIds {
    public static final int canNotCall = R.plurals.canNotCall;
    public static final int familyMemberCount = R.plurals.familyMemberCount;
    public static final int group_members = R.plurals.group_members;
    public static final int groupMemberCount = R.plurals.groupMemberCount;
    public static final int memberCount = R.plurals.memberCount;
    public static final int members_refused = R.plurals.members_refused;
    public static final int relationCountPlural = R.plurals.relationCountPlural;

    private PluralIds() {
    }
}
