/*
 * Holds a flags bitmask with a people list and tests flag bits.
 */
package app.group3

class PeopleGroup(val flags: Int, val people: MutableList<*>) {
    companion object {
        /**
         * Parsed as (flags and flag) == flag, so every bit of flag must be set; flag 0 always
         * passes.
         */
        fun hasFlag(flags: Int, flag: Int) = flags and flag == flag
    }
}
