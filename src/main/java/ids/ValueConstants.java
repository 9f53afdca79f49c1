package ids;

/**
 * These are compile-time constants, so callers embed the values and must be recompiled after a
 * change.
 */
public abstract class ValueConstants {
    public static final int valueA = 5;
    public static final int valueB = 9;
}
