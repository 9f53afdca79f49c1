package com.zenrimex.cyvabex.http

import account.NetworkTransformers
import io.reactivex.rxjava3.core.ObservableTransformer

/**
 * The threads of a back-end call whose result the UI reads: the request on the I/O pool, the
 * result on the main thread.
 */
class RequestSchedulers private constructor() {

    fun <T : Any> schedulers(): ObservableTransformer<T, T> = NetworkTransformers.ioToMain()

    companion object {
        @JvmField
        val instance = RequestSchedulers()
    }
}
