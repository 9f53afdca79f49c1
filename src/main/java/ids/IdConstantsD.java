package ids;

/**
 * This is a compile-time constant. Code that reads it holds a copy of the value.
 */
public abstract class IdConstantsD {
    public static final int valueA = 2131165310;
}
