/*
 * Stand-in for androidx.window:window-java's WindowInfoTrackerCallbackAdapter, which the registry
 * doesn't serve. Hands the window layout changes that WindowInfoTracker (androidx.window, served)
 * reports as a Flow to Java listeners, each on its executor, until the listener is removed.
 */
package androidx.window.java.layout

import android.app.Activity
import androidx.core.util.Consumer
import androidx.window.layout.WindowInfoTracker
import androidx.window.layout.WindowLayoutInfo
import java.util.concurrent.Executor
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

class WindowInfoTrackerCallbackAdapter(private val tracker: WindowInfoTracker) : WindowInfoTracker by tracker {
    private val lock = ReentrantLock()
    private val consumerToJobMap = mutableMapOf<Consumer<*>, Job>()

    fun addWindowLayoutInfoListener(activity: Activity, executor: Executor, consumer: Consumer<WindowLayoutInfo>) {
        lock.withLock {
            if (consumerToJobMap[consumer] == null) {
                val scope = CoroutineScope(executor.asCoroutineDispatcher())
                consumerToJobMap[consumer] = scope.launch {
                    tracker.windowLayoutInfo(activity).collect { consumer.accept(it) }
                }
            }
        }
    }

    fun removeWindowLayoutInfoListener(consumer: Consumer<WindowLayoutInfo>) {
        lock.withLock {
            consumerToJobMap.remove(consumer)?.cancel()
        }
    }
}
