package job

import symbols.Symbol

object JobStates {
    // Answer of a completion that must first wait for children; the result then comes later.
    @JvmField
    val WAITING_CHILDREN = Symbol("COMPLETING_WAITING_CHILDREN")

    // The value that a completed state holds; a failure (DownloadStatus) or a marker is passed on as is.
    fun unboxState(state: Any?): Any? = if (state is Completed) state.value else state

    // A returned value as a state, so that a null value is told apart from no state yet.
    class Completed(@JvmField val value: Any?)
}
