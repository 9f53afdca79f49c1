/*
 * Three consecutive fixed integer identifiers, kept as compile-time constants.
 */
package ids;

public abstract class IdConstantsL {
    public static final int valueA = 2131951634;
    public static final int valueB = 2131951635;
    public static final int valueC = 2131951636;
}
