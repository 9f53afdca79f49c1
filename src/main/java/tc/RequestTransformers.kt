package tc

import io.reactivex.rxjava3.core.ObservableTransformer
import io.reactivex.rxjava3.schedulers.Schedulers
import jd.TimestampSync

/**
 * Applied to each back-end call before its request is made: the request runs on the I/O
 * scheduler, never on the caller's thread, and the first one of the process first reads the
 * server's clock (TimestampSync), so that request signatures and server-time checks use it.
 */
object RequestTransformers {
    @JvmStatic
    fun <T : Any> beforeRequest(): ObservableTransformer<T, T> = ObservableTransformer { upstream ->
        upstream.compose(TimestampSync.ensureTimestamp()).subscribeOn(Schedulers.io())
    }
}
