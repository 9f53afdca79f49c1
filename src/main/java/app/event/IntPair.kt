/*
 * Holds two read-only integers, first and second, with an empty companion.
 */
package app.event

class IntPair(val first: Int, val second: Int) {
    companion object
}
