/*
 * Bridges Play Services Task to coroutines. await suspends until the task finishes and returns its
 * result, rethrows its exception, or ends in cancellation. A task that has already completed is
 * read at once. Otherwise a listener resumes the coroutine on the completing thread. An optional
 * CancellationTokenSource is cancelled if the waiting coroutine is cancelled.
 */
package app.task

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun <T> Task<T>.await(): T {
    return awaitImpl(cancellationTokenSource = null)
}

suspend fun <T> Task<T>.awaitImpl(cancellationTokenSource: CancellationTokenSource?): T {
    // A finished task is resolved without suspending
    return when {
        isComplete -> processResult()
        else -> awaitInternal(cancellationTokenSource)
    }
}

/**
 * The exception is checked before isCanceled, so a failed task throws its own exception. A
 * cancelled task throws CancellationException.
 */
private fun <T> Task<T>.processResult(): T {
    return when {
        exception != null -> throw exception!!
        isCanceled -> throw CancellationException("Task $this was cancelled normally.")
        else -> result
    }
}

private suspend fun <T> Task<T>.awaitInternal(cancellationTokenSource: CancellationTokenSource?): T {
    return suspendCancellableCoroutine { cont ->
        addOnCompleteListener(
            DirectExecutor,
            OnCompleteListener {
                // A cancelled task cancels the continuation instead of resuming it with an
                // exception.
                exception?.let(cont::resumeWithException) ?: if (isCanceled) {
                    cont.cancel()
                } else {
                    cont.resume(result)
                }
            }
        )
        // Cancelling the coroutine passes the cancellation on to the task through the token
        // source.
        cancellationTokenSource?.let { cts -> cont.invokeOnCancellation { cts.cancel() } }
    }
}

/**
 * Runs the completion listener on the thread that completes the task.
 */
private object DirectExecutor : java.util.concurrent.Executor {
    override fun execute(command: Runnable) {
        command.run()
    }
}
