/*
 * Pairs a value with a completion filter and an optional cancel filter, and exposes the shared
 * no-op filter.
 */
package core.state

import functions.TaskFilter

class ValueSlot(
    val value: Any?,
    val onComplete: TaskFilter,
    val onCancel: TaskFilter? = null
) : SymbolSource {

    val nullHandler = StateSymbols.nullHandler
}
