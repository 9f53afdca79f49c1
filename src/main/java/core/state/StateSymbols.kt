/*
 * Shared symbols for registration, completion, cancellation, no result and the first parameter
 * clause, plus one shared no-op filter.
 */
package core.state

import symbols.Symbol
import functions.TaskFilter

object StateSymbols
{
    val nullHandler: TaskFilter = NullHandler

    val REG_SYMBOL          = Symbol("STATE_REG")
    val COMPLETED_SYMBOL    = Symbol("STATE_COMPLETED")
    val CANCELLED_SYMBOL    = Symbol("STATE_CANCELLED")

    val NO_RESULT_SYMBOL    = Symbol("NO_RESULT")

    val PARAM_CLAUSE_0_SYMBOL = Symbol("PARAM_CLAUSE_0")

    private object NullHandler : TaskFilter {
        // Ignores all three arguments and returns null.
        override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? = null
    }
}
