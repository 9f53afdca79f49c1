package app.dispatch

import android.os.Build
import android.os.Handler
import android.view.Choreographer
import android.os.Looper
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.NonDisposableHandle
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume

@Suppress("DEPRECATION")
private object MainDispatcherLoader {

    /**
     * Null when building the handler or dispatcher throws, so users must cope with no main
     * dispatcher.
     */
    val mainDispatcher: MainDispatcherBase? = try {
        HandlerDispatcher(
            createHandler(
                android.os.Looper.getMainLooper(),
                true
            )
        )
    } catch (ignore: Throwable) {
        null
    }

    @Volatile
    private var choreographer: Choreographer? = null

    /**
     * With [async] set, prefers an asynchronous Handler: through Handler.createAsync on API 28+,
     * otherwise through the hidden constructor, falling back to a plain Handler.
     */
    private fun createHandler(looper: android.os.Looper, async: Boolean): Handler {
        if (async) {
            if (Build.VERSION.SDK_INT >= 28) {
                // Reflective lookup; a NoSuchMethodException here is not caught locally and makes
                // mainDispatcher null.
                val m = Handler::class.java.getDeclaredMethod(
                    "createAsync",
                    android.os.Looper::class.java
                )
                return m.invoke(null, looper) as Handler
            } else {
                try {
                    val c = Handler::class.java.getDeclaredConstructor(
                        android.os.Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.javaPrimitiveType
                    )
                    // The final true asks for asynchronous messages.
                    return c.newInstance(looper, null, true)
                } catch (ignore: NoSuchMethodException) {
                }

            }
        }
        // Reached when async is false or the hidden constructor is absent; messages stay
        // synchronous.
        return Handler(looper)
    }
}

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
