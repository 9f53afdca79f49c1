package ids;

import com.zenrimex.cyvabex.R;

/**
 * This is a compile-time constant. Code that reads it holds a copy of the value.
 */
public abstract class IdConstantsD {
    public static final int valueA = 2131165310;

    // Symbolic names that the code reads, each an alias of its R entry.
    public static final int cornerRadius = R.dimen.cornerRadius;
}
