package ids;

import com.zenrimex.cyvabex.R;

/** Plurals that the code reads through this class; each name is an alias of its R entry. */
public final class PluralIds {
    public static final int familyMembers = R.plurals.familyMembers;

    private PluralIds() {
    }
}
