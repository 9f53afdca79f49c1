package tc

import io.reactivex.ObservableTransformer
import io.reactivex.schedulers.Schedulers

/**
 * Applied to each back-end call before its request is made: the request runs on the I/O
 * scheduler, never on the caller's thread.
 */
object RequestTransformers {
    @JvmStatic
    fun <T> beforeRequest(): ObservableTransformer<T, T> = ObservableTransformer { upstream ->
        upstream.subscribeOn(Schedulers.io())
    }
}
