/*
 * A mutable set base for map entry views. The final contains and remove answer false for anything
 * that isn't a Map.Entry, and pass entries on to the abstract containsEntry and removeEntry that
 * subclasses implement.
 */
package app.collect

import kotlin.collections.AbstractMutableSet

abstract class MapEntrySet : AbstractMutableSet<Any?>() {
    abstract fun containsEntry(element: Map.Entry<*,*>): Boolean
    /**
     * contains reaches containsEntry only through this forwarder.
     */
    fun hasEntry(
        element: Map.Entry<*, *>
    ): Boolean {
        return containsEntry(
            element
        )
    }

    final override fun contains(element: Any?): Boolean {
        if (element !is Map.Entry<*,*>) {
            return false
        } else {
            return hasEntry(
                element
            )
        }
    }

    abstract fun removeEntry(element: Map.Entry<*,*>): Boolean

    final override fun remove(element: Any?): Boolean {
        if (element !is Map.Entry<*,*>) {
            return false
        } else {
            return removeEntry(
                element
            )
        }
    }

}
