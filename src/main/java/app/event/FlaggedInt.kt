/*
 * Holds an integer value paired with a boolean flag, both read-only.
 */
package app.event

class FlaggedInt(val value: Int, val flag: Boolean) {
    companion object
}
