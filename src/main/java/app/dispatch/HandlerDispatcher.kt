package app.dispatch

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.NonDisposableHandle
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume

/**
 * MainDispatcherLoader.mainDispatcher: runs blocks and delayed resumes through [handler]. Its
 * [immediate] form runs a block in place when the caller is already on the handler's looper.
 * A block that the handler refuses (its looper has quit) runs on [Dispatchers.IO] instead.
 */
@OptIn(InternalCoroutinesApi::class)
internal class HandlerDispatcher(
    private val handler: Handler,
    private val invokeImmediately: Boolean = false,
) : MainDispatcherBase() {

    override val immediate: MainCoroutineDispatcher =
        if (invokeImmediately) this else HandlerDispatcher(handler, true)

    override fun isDispatchNeeded(context: CoroutineContext): Boolean =
        !invokeImmediately || Looper.myLooper() != handler.looper

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        if (!handler.post(block)) {
            Dispatchers.IO.dispatch(context, block)
        }
    }

    override fun scheduleResumeAfterDelay(timeMillis: Long, continuation: CancellableContinuation<Unit>) {
        val block = Runnable { continuation.resume(Unit) }
        if (handler.postDelayed(block, timeMillis.coerceAtMost(MAX_DELAY))) {
            continuation.invokeOnCancellation { handler.removeCallbacks(block) }
        } else {
            Dispatchers.IO.dispatch(continuation.context, block)
        }
    }

    override fun invokeOnTimeout(timeMillis: Long, block: Runnable, context: CoroutineContext): DisposableHandle {
        if (handler.postDelayed(block, timeMillis.coerceAtMost(MAX_DELAY))) {
            return DisposableHandle { handler.removeCallbacks(block) }
        }
        return NonDisposableHandle
    }

    override fun toString(): String =
        if (invokeImmediately) "$handler.immediate" else handler.toString()

    private companion object {
        /** Handler.postDelayed adds the delay to the uptime; longer delays would overflow. */
        const val MAX_DELAY = Long.MAX_VALUE / 2
    }
}
