/*
 * Two fixed integer identifiers, kept as compile-time constants.
 */
package ids;

public abstract class IdConstantsB {
    public static final int valueA = 2130968587;
    public static final int valueB = 2130970687;
}
