package tc

import account.Schedulers
import io.reactivex.rxjava3.core.ObservableTransformer
import jd.TimestampSync

/**
 * Applied to each back-end call before its request is made: the request runs on the background
 * executor (on a new thread when none is idle, never queued behind a busy one: a token refresh
 * blocks its thread until its own request is done), never on the caller's thread, and the first
 * one of the process first reads the server's clock (TimestampSync), so that request signatures
 * and server-time checks use it.
 */
object RequestTransformers {
    @JvmStatic
    fun <T : Any> beforeRequest(): ObservableTransformer<T, T> = ObservableTransformer { upstream ->
        upstream.compose(TimestampSync.ensureTimestamp()).subscribeOn(Schedulers.backgroundThread())
    }
}
