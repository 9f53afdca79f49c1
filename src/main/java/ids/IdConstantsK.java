/*
 * A single fixed integer identifier, held as a compile-time constant.
 */
package ids;

public abstract class IdConstantsK {
    public static final int valueA = 2131886083;
}
