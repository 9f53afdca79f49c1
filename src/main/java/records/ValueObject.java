package records;

/**
 * Base of the app's value classes (records): they define equals, hashCode and toString over their
 * fields themselves.
 */
public abstract class ValueObject {
}
