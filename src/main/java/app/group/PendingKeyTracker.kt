/*
 * Watches pending keys and announces through EventBus any key that stays pending for 8 seconds or
 * more. track stamps a start time and arms a main-thread timer, which posts a UrlKeyEvent for each
 * overdue key. untrack drops a key and posts a second event if that key had been reported. An
 * EmptyHolder event marks the reported set turning non-empty and then empty again.
 */
package app.group

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.ConcurrentHashMap

object PendingKeyTracker {
    private val pendingKeys = ConcurrentHashMap<String, Long>()
    private val reportedKeys = ConcurrentHashMap<String, Long>()
    private val handler = Handler(Looper.getMainLooper())
    private var running = false

    fun track(key: String) {
        // A repeated track keeps the first start time, so it never extends the wait.
        if (pendingKeys.containsKey(key)) return
        pendingKeys[key] = SystemClock.elapsedRealtime()
        startTimer()
    }

    fun hasReported(key: String? = null): Boolean =
        if (key == null) {
            reportedKeys.isNotEmpty()
        } else {
            reportedKeys.containsKey(key)
        }

    fun untrack(key: String) {
        if (!pendingKeys.containsKey(key)) return
        pendingKeys.remove(key)
        if (pendingKeys.isEmpty()) {
            stopTimer()
        }
        // Only a key that was reported gets a second event, letting listeners remove what they
        // showed for it.
        if (!reportedKeys.containsKey(key)) return
        reportedKeys.remove(key)
        EventBus.getDefault().post(UrlKeyEvent(key))
        if (reportedKeys.isEmpty()) {
            EventBus.getDefault().post(EmptyHolder())
        }
    }

    fun clear() {
        stopTimer()
        pendingKeys.clear()
        reportedKeys.clear()
    }

    // Reports keys pending for at least 8 seconds and checks again until all are reported.
    private val timeoutCheck = object : Runnable {
        override fun run() {
            val now = SystemClock.elapsedRealtime()
            for ((key, time) in pendingKeys) {
                if (now - time >= 8_000L && !reportedKeys.containsKey(key)) {
                    reportedKeys[key] = time
                    EventBus.getDefault().post(UrlKeyEvent(key))
                    // A size of 1 right after the insert means the reported set was empty before
                    // it.
                    if (reportedKeys.size == 1) {
                        EventBus.getDefault().post(EmptyHolder())
                    }
                }
            }
            // Once the counts match, no key is left to time out, so the timer stops instead of
            // rescheduling.
            if (pendingKeys.size == reportedKeys.size) {
                stopTimer()
                return
            }
            handler.postDelayed(this, 8_000L)
        }
    }

    fun startTimer() {
        if (running) return
        running = true
        // Checks run every 8 seconds, so a key may wait nearly 16 seconds; a key tracked 1 s after
        // arming has 7 s at the first check and 15 s at the second.
        handler.postDelayed(timeoutCheck, 8_000L)
    }

    private fun stopTimer() {
        if (!running) return
        handler.removeCallbacks(timeoutCheck)
        running = false
    }
}
