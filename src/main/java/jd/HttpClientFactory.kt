/*
 * Builds the shared OkHttp setup, with 60-second connect, read and write timeouts and a dispatcher
 * that runs at most five requests at once.
 */
@file:JvmName("HttpClientFactory")

package jd

import java.util.concurrent.TimeUnit

import okhttp3.Dispatcher
import okhttp3.OkHttpClient

fun createClientBuilder(): OkHttpClient.Builder = OkHttpClient.Builder()
    .connectTimeout(60000L, TimeUnit.MILLISECONDS)
    .readTimeout(60000L, TimeUnit.MILLISECONDS)
    .writeTimeout(60000L, TimeUnit.MILLISECONDS)
    .dispatcher(Dispatcher().apply {
        maxRequests = 5
    })
