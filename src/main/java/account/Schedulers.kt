package account

import app.message.WorkerExecutors
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import java.util.concurrent.Executors
import io.reactivex.rxjava3.schedulers.Schedulers as RxSchedulers

abstract class Schedulers {
    companion object {
        /**
         * Runs one task at a time in submission order, on a thread separate from the sequential
         * scheduler.
         */
        private val singleThreadScheduler: Scheduler = RxSchedulers.from(Executors.newSingleThreadExecutor())
        /**
         * At most two tasks run at once.
         */
        private val parallelScheduler: Scheduler = RxSchedulers.from(Executors.newFixedThreadPool(2))
        private val sequentialScheduler: Scheduler = RxSchedulers.from(Executors.newSingleThreadExecutor())

        fun sequential(): Scheduler = sequentialScheduler
        fun parallel(): Scheduler = parallelScheduler

        fun io(): Scheduler = RxSchedulers.io()
        fun mainThread(): Scheduler = AndroidSchedulers.mainThread()

        /**
         * Wraps the shared background executor in a new scheduler on each call.
         */
        fun backgroundThread(): Scheduler = RxSchedulers.from(WorkerExecutors.backgroundExecutor())

        fun singleThread(): Scheduler = singleThreadScheduler
    }
}
