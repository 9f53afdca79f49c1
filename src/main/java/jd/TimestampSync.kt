/*
 * Keeps a server-anchored clock. The Rx transformer syncs once, under a lock, on an emitted item,
 * retrying on a switched base URL when the helper allows it, and only logs failures.
 * fetchTimestamp stores the local-minus-server offset, passes it in seconds to the AWS SDK, and
 * pins a server time to the monotonic clock. getServerTime2 and its aliases advance that pinned
 * value, or return the device clock until a sync succeeds.
 */
package jd

import android.os.SystemClock
import com.zenrimex.cyvabex.http.model.BaseResponse
import app.errors.ErrorCodeException
import com.amazonaws.SDKGlobalConfiguration
import java.io.IOException
import kotlin.math.abs
import io.reactivex.rxjava3.core.ObservableTransformer
import app.util2.LogUtil

object TimestampSync {

    private val lock = Any()

    // 如果不是 -1， 代表已获取服务器时间，说明已经和本地时间同步过
    @Volatile
    private var serverTime2: Long = -1

    // 末次的本地时间，如果 serverTime2 更新了，这个本地时间也一起更新，后续的本地时间就是计算而得
    @Volatile
    private var elapsedRealtime: Long = -1

    // 确保获取到时间戳
    fun <T : Any> ensureTimestamp(): ObservableTransformer<T, T> {
        return ObservableTransformer {
            it.doOnNext {
                // Double-checked: the unlocked volatile read skips the lock once synced, and the
                // recheck inside stops concurrent emitters from each fetching.
                if (serverTime2 <= 0) {
                    synchronized(lock) {
                        if (serverTime2 <= 0) {
                            LogUtil.debug("JTHttp", "getTimestamp")
                            try {
                                // The URL is read before the first call so switchUrl is given the
                                // one that failed; there is just one retry.
                                val url = ApiRetrofitHelper.getBaseUrl()
                                try {
                                    fetchTimestamp()
                                } catch (e: ErrorCodeException) {
                                    if (ApiRetrofitHelper.shouldFallback(e.reason, url)) {
                                        ApiRetrofitHelper.switchUrl(url)
                                        fetchTimestamp()
                                    } else {
                                        throw e
                                    }
                                }.run {
                                    LogUtil.debug("JTHttp", "getTimestamp ok:${this.second}")
                                }
                            } catch (e: Throwable) {
                                LogUtil.error("JTHttp", "getTimestamp fail:${e.message}")
                            }
                        }
                    }
                }
            }
        }
    }

    /** The same object for callers that reach it through a field. */
    @JvmField
    val instance: TimestampSync = this

    // The same clock under the names that other callers read.
    fun getServerTime(): Long = getServerTime2()
    fun serverTime(): Long = getServerTime2()
    fun currentTime(): Long = getServerTime2()
    fun now(): Long = getServerTime2()
    fun currentTimestamp(): Long = getServerTime2()
    val currentServerTime: Long
        get() = getServerTime2()

    // 获取服务器时间戳（毫秒，13位）
    fun getServerTime2(): Long {
        return if (serverTime2 > 0) {
            // Example: pinned 1,000,000 at realtime 500, now realtime 2,500, gives 1,002,000.
            serverTime2 + (SystemClock.elapsedRealtime() - elapsedRealtime)
        } else {
            System.currentTimeMillis()
        }
    }

    // 从服务器获取时间戳
    @Throws(IOException::class)
    private fun fetchTimestamp(): Pair<Long, BaseResponse<*>> {
        val response = ApiRetrofitHelper.getRetrofit().getTimestamp(System.currentTimeMillis()).execute()
        if (response.isSuccessful()) {
            val body = response.body()
            if (body != null) {
                // Example: local 10,000, server 3,000 gives diff 7,000, an SDK offset of 7 s, and
                // a server time of now minus 7,000.
                var diff = body.data.localTime - body.data.serverTime
                if (abs(diff) < 5000) {
                    diff = 0
                }
                SDKGlobalConfiguration.setGlobalTimeOffset((diff / 1000).toInt())
                // Written before serverTime2, so a reader that sees the new positive time also
                // sees its matching realtime.
                elapsedRealtime = SystemClock.elapsedRealtime()
                serverTime2 = System.currentTimeMillis() - diff
                return serverTime2 to body
            } else {
                throw ErrorCodeException("no body, code:${response.code()}, message:${response.message()}")
            }
        } else {
            throw ErrorCodeException(response.code(), "code:${response.code()}, message:${response.message()}")
        }
    }
}
