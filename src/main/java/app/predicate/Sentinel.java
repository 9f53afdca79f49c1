/*
 * Single-constant enum, usable as a unique marker or singleton value.
 */
package app.predicate;

public enum Sentinel {
    INSTANCE
}
