/*
 * Logs HTTP calls and reports them as analytics events, with a request duration for each result. A
 * caller takes an id from nextRequestId, calls logRequest to record the start time, and then calls
 * logSuccess or logFailure with the same id. Those two remove the start time again. All state is
 * static and shared across threads.
 */
package com.zenrimex.cyvabex.http

import app.analytics.events.EventTracker
import android.os.SystemClock
import android.util.SparseArray
import app.system.MtcDelegate
import app.util2.DurationFormatter
import app.util2.LogUtil
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.min

abstract class HttpRequestTracker {

    companion object {
        /**
         * Starts at 1 and getAndIncrement returns the value before the increment, so ids run 1, 2,
         * 3 without repeats even across threads.
         */
        private val requestCounter = AtomicInteger(1)
        /**
         * Maps a request id to its elapsedRealtime start. The initial capacity of 20 is only a
         * sizing hint.
         */
        private val startTimes = SparseArray<Long>(20)
        /**
         * SparseArray is not thread-safe, so every read and write of startTimes goes through this
         * lock.
         */
        private val lock = Any()

        fun nextRequestId(): Int = requestCounter.getAndIncrement()

        fun markStart(requestId: Int) {
            synchronized(lock) {
                startTimes.put(requestId, SystemClock.elapsedRealtime())
            }
        }

        /**
         * Reads the start time and removes it in one step, so each id's entry is taken once and
         * the map does not grow with finished requests.
         */
        fun takeStartTime(requestId: Int): Long {
            synchronized(lock) {
                val start = startTimes[requestId]
                startTimes.remove(requestId)
                return start
            }
        }

        fun logRequest(requestId: Int, name: String, type: String, path: String, body: String?, vararg headersAndValues: String?) {
            val headersJoined = headersAndValues.contentToString()
            LogUtil.debug("JTHttp", "$path($requestId): body=$body, headers=$headersJoined")
            // Must run before logSuccess or logFailure for this id, because they read the start
            // time recorded here.
            markStart(requestId)
            EventTracker.track(
                "rpc",
                "name", name,
                "type", type
            )
        }

        fun logSuccess(requestId: Int, name: String, type: String, path: String, response: String) {
            LogUtil.debug("JTHttp", "$path($requestId)ok: response=$response")
            // The reported value is capped at 300 whatever clampDuration returns; for example, a
            // clamped value of 450 is reported as 300.
            val duration = min(300, DurationFormatter.clampDuration(SystemClock.elapsedRealtime() - takeStartTime(requestId)))
            EventTracker.track(
                "rpcResult",
                "name", name,
                "type", type,
                "result", "ok",
                "duration", duration.toString()
            )
        }

        fun logFailure(requestId: Int, name: String, type: String, path: String, tr: Throwable) {
            LogUtil.debug("JTHttp", "$path($requestId)fail: tr=$tr")
            val duration = min(300, DurationFormatter.clampDuration(SystemClock.elapsedRealtime() - takeStartTime(requestId)))
            // Unlike the success event, this one also records the network type and the throwable's
            // text.
            EventTracker.track(
                "rpcResult",
                "name", name,
                "type", type,
                "result", "fail",
                "duration", duration.toString(),
                "net", networkType(),
                "reason", tr.toString()
            )
        }

        fun networkType(): String {
            // Codes 256, 0, -1 and -2 become names, and any other code is reported as its number,
            // so 5 gives "5".
            return when (val type = MtcDelegate.getNetType()) {
                256 -> "wifi"
                0 -> "mobile"
                -1 -> "unknown"
                -2 -> "unavailable"
                else -> type.toString()
            }
        }
    }
}
