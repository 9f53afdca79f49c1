package scope

import job.DownloadStatus
import job.JobStates
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/**
 * The continuation of a block that runs in place in [context]. The block's result completes it
 * once: at once through tryComplete when the block returned without suspending, or later through
 * resumeWith, which then resumes [uCont].
 */
open class AckManager(
    override val context: CoroutineContext,
    @JvmField val uCont: Continuation<Any?>
) : Continuation<Any?> {
    private val state = AtomicReference<Any?>(null)

    // Returns the completed state (a DownloadStatus for a failure); a second completion is a fault.
    fun tryComplete(proposedUpdate: Any?): Any? {
        val newState = if (proposedUpdate is DownloadStatus) proposedUpdate else JobStates.Completed(proposedUpdate)
        check(state.compareAndSet(null, newState)) { "$this is already complete" }
        return newState
    }

    override fun resumeWith(result: Result<Any?>) {
        val newState = result.fold({ JobStates.Completed(it) }, { DownloadStatus(it) })
        if (state.compareAndSet(null, newState)) uCont.resumeWith(result)
    }
}
