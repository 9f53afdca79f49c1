/*
 * Immutable holder for two Int values, with an empty companion object.
 */
package app.group

class IntPair(val first: Int, val second: Int) {

    companion object
}
