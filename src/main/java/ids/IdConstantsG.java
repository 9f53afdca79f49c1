/*
 * A single fixed integer identifier, kept as a compile-time constant.
 */
package ids;

public abstract class IdConstantsG {
    public static final int valueA = 2131427421;
}
