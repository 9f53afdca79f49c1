/*
 * An abstract class with no members, usable only as a subclass.
 */
package app.util2;

public abstract class AppBaseHolder {
}
