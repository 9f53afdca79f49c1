package ids;

/**
 * These are compile-time constants, so callers embed the values and must be recompiled after a
 * change.
 */
public abstract class ValueConstants {
    public static final int valueA = 5;
    public static final int valueB = 9;
    /**
     * The family add-others binding reads the layout's isLoading and familyId variables (BR ids 9
     * and 5) under these names.
     */
    public static final int loading = valueB;
    public static final int subtitle = valueA;
}
