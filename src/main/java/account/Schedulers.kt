/*
 * Hands out RxJava schedulers from one companion. Two are backed by their own single-thread
 * executors and one by a fixed pool of two threads; the others are the library's io scheduler, the
 * Android main thread and a wrapper over the app's background executor. The executors are created
 * once, when the companion is first used, and every caller shares them. Most later members are
 * other names that return these same schedulers.
 */
package account

import app.message.WorkerExecutors
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import java.util.concurrent.Executors
import io.reactivex.rxjava3.schedulers.Schedulers as RxSchedulers

abstract class Schedulers {
    companion object {
        val singleThreadScheduler: Scheduler = RxSchedulers.from(Executors.newSingleThreadExecutor())
        /**
         * At most two tasks run at once; further tasks wait in the pool's queue.
         */
        private val parallelScheduler: Scheduler = RxSchedulers.from(Executors.newFixedThreadPool(2))
        /**
         * Kept apart from singleThreadScheduler so that the two queues do not wait on each other,
         * though each runs one task at a time in the order submitted.
         */
        private val sequentialScheduler: Scheduler = RxSchedulers.from(Executors.newSingleThreadExecutor())

        @JvmStatic
        fun sequential(): Scheduler = sequentialScheduler
        @JvmStatic
        fun parallel(): Scheduler = parallelScheduler

        @JvmStatic
        fun io(): Scheduler = RxSchedulers.io()
        @JvmStatic
        fun mainThread(): Scheduler = AndroidSchedulers.mainThread()

        /**
         * Builds a new Scheduler object over the background executor on every call, unlike the
         * cached schedulers above.
         */
        @JvmStatic
        fun backgroundThread(): Scheduler = RxSchedulers.from(WorkerExecutors.backgroundExecutor())

        @JvmStatic
        fun singleThread(): Scheduler = singleThreadScheduler

        // The same schedulers under the names that the screens use for them.
        @JvmStatic fun main(): Scheduler = mainThread()
        @JvmStatic fun resultScheduler(): Scheduler = mainThread()
        @JvmStatic fun progressScheduler(): Scheduler = mainThread()
        @JvmStatic fun getIoScheduler(): Scheduler = io()
        @JvmStatic fun scheduler(): Scheduler = io()
        @JvmStatic fun defaultScheduler(): Scheduler = mainThread()
        @JvmStatic fun queryScheduler(): Scheduler = mainThread()
        @JvmStatic fun delayScheduler(): Scheduler = io()
        @JvmStatic fun background(): Scheduler = backgroundThread()
        @JvmStatic fun backgroundScheduler(): Scheduler = backgroundThread()
        @JvmStatic fun mainThread2(): Scheduler = mainThread()
        @JvmStatic fun getDefaultScheduler(): Scheduler = mainThread()
        /**
         * The JVM name avoids a clash with the getter that the singleThreadScheduler property
         * already generates. Java code calls it as singleThreadSchedulerOf on the companion.
         */
        @JvmName("singleThreadSchedulerOf") fun getSingleThreadScheduler(): Scheduler = singleThread()
        @JvmStatic val mainScheduler: Scheduler get() = mainThread()
        val io2: Scheduler get() = io()
        val mainThread2: Scheduler get() = mainThread()
        /** Callers that reach the schedulers through a factory get this same set. */
        @JvmField val factory: Companion = this
        /**
         * Like factory, this refers to the same companion object.
         */
        @JvmField val INSTANCE: Companion = this
        /** Database work runs one task at a time. */
        @JvmStatic fun getDatabase(): Scheduler = singleThread()
    }
}
