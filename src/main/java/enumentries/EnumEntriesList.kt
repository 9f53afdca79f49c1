/*
 * Exposes a fixed array of enum constants as a read-only, serializable EnumEntries list. contains,
 * indexOf and lastIndexOf do not scan the array; they check only the slot at the element's
 * ordinal.
 */
package enumentries

import java.io.Serializable

internal class EnumEntriesList<E : Enum<E>>(
    private val entries: Array<E>,
) : AbstractList<E>(), EnumEntries<E>, Serializable {

    override val size: Int
        get() = entries.size

    override fun get(index: Int): E {
        if (index < 0 || index >= entries.size) throw IndexOutOfBoundsException("index: $index, size: ${entries.size}")
        return entries[index]
    }

    override fun contains(element: E): Boolean = containsElement(element)

    override fun indexOf(element: E): Int = indexOfElement(element)

    override fun lastIndexOf(element: E): Int = indexOfElement(element)

    private fun containsElement(element: E) =
        element.ordinal in entries.indices && entries[element.ordinal] == element

    private fun indexOfElement(element: E): Int {
        val ordinal = element.ordinal
        // Gives -1 for an ordinal past the end or a slot holding another constant; getOrNull keeps
        // this from throwing.
        return if (entries.getOrNull(ordinal) != element) -1 else ordinal
    }
}
