package rxutil

import account.NetworkTransformers
import io.reactivex.rxjava3.core.Observable

/** Runs a named request so that the device stays awake until it is done (NetworkTransformers.trackCall). */
object RequestTracker {

    @JvmStatic
    fun <T : Any> track(name: String, request: Observable<T>): Observable<T> =
        request.compose(NetworkTransformers.trackCall(name))
}
