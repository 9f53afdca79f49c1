package debug

import kotlin.coroutines.Continuation

object CoroutineDebugProbes {
    // Called when a coroutine is made; a debug agent may wrap the completion to watch it, without
    // one it is returned as is.
    fun <T> probeCreated(completion: Continuation<T>): Continuation<T> = completion
}
