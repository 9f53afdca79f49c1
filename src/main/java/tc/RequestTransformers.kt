package tc

import io.reactivex.rxjava3.core.ObservableTransformer
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Applied to each back-end call before its request is made: the request runs on the I/O
 * scheduler, never on the caller's thread.
 */
object RequestTransformers {
    @JvmStatic
    fun <T : Any> beforeRequest(): ObservableTransformer<T, T> = ObservableTransformer { upstream ->
        upstream.subscribeOn(Schedulers.io())
    }
}
