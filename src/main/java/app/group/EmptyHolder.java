/*
 * Declares an empty final class with no fields or methods.
 */
package app.group;

public final class EmptyHolder {

}
