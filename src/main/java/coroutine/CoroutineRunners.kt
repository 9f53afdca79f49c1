/*
 * Runs a suspend block directly with a given continuation and turns its outcome into the value a
 * coroutine starter returns. The two scope runners pass the AckManager as the continuation,
 * capture a throw as a DownloadStatus, complete the AckManager through tryComplete and unwrap its
 * final state. They return COROUTINE_SUSPENDED while the block or its children are still running.
 * startCoroutineCancellable wraps the completion in a debug probe, runs the block under the
 * completion's thread context and resumes the completion with the result or the failure.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutine

import debug.CoroutineDebugProbes
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import job.DownloadStatus
import job.JobStates
import job.ScopeException
import scope.AckManager
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

object CoroutineRunners {
    fun runCoroutineWithCancelCheck(
        ack: AckManager,
        receiver: Any?,
        block: suspend Any?.() -> Any?
    ): Any? {
        // The cast calls the suspend lambda with the AckManager as its continuation; a throw is
        // captured so it goes through tryComplete like a normal result.
        val result: Any? = try {
            (block as Function2<Any?, Continuation<Any?>, Any?>).invoke(receiver, ack)
        } catch (t: Throwable) {
            DownloadStatus(t)
        }
        if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
        val state = ack.tryComplete(result)
        // WAITING_CHILDREN means completion waits for child jobs, so the caller is told the
        // coroutine has suspended.
        if (state === JobStates.WAITING_CHILDREN) return COROUTINE_SUSPENDED
        if (state is DownloadStatus) {
            val exception = state.exception
            // 异常来自本协程自身时不抛出，改为返回块的结果
            if (exception !is ScopeException || exception.scope !== ack) throw exception
            // For this scope's own ScopeException, a block that itself threw rethrows its own
            // exception, and otherwise the block's value is returned.
            if (result is DownloadStatus) throw result.exception
            return result
        }
        return JobStates.unboxState(state)
    }

    fun runCoroutineInScope(
        ack: AckManager,
        receiver: Any?,
        block: suspend Any?.() -> Any?
    ): Any? {
        val result: Any? = try {
            (block as Function2<Any?, Continuation<Any?>, Any?>).invoke(receiver, ack)
        } catch (t: Throwable) {
            DownloadStatus(t)
        }
        if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
        val state = ack.tryComplete(result)
        if (state === JobStates.WAITING_CHILDREN) return COROUTINE_SUSPENDED
        // Unlike runCoroutineWithCancelCheck, any failed final state is thrown, including this
        // scope's own ScopeException.
        if (state is DownloadStatus) throw state.exception
        return JobStates.unboxState(state)
    }

    fun startCoroutineCancellable(
        block: suspend Any?.() -> Any?,
        receiver: Any?,
        completion: Continuation<Any?>
    ) {
        // The block receives the probe wrapper, and the same wrapper is resumed, so the debug
        // probes see the whole run.
        val probeCompletion: Continuation<Any?> = CoroutineDebugProbes.probeCreated(completion)
        val result: Any? = try {
            val context = completion.context
            val oldValue = updateThreadContext(context, null)
            // The finally runs whether the block returns, suspends or throws, so restoreThreadContext always
            // follows updateThreadContext.
            try {
                (block as Function2<Any?, Continuation<Any?>, Any?>).invoke(receiver, probeCompletion)
            } finally {
                restoreThreadContext(context, oldValue)
            }
        } catch (t: Throwable) {
            // A throw from the block or from updateThreadContext resumes the completion with a
            // failure instead of reaching the caller.
            probeCompletion.resumeWith(Result.failure(t))
            return
        }
        // A suspended block resumes the completion itself later, so it is resumed here only when
        // the block finished without suspending.
        if (result !== COROUTINE_SUSPENDED) {
            probeCompletion.resumeWith(Result.success(result))
        }
    }
}
