package account

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.annotation.CheckResult
import io.reactivex.rxjava3.core.Observable
import com.jakewharton.rxbinding4.view.clicks
import com.jakewharton.rxbinding4.view.touches
import java.util.concurrent.TimeUnit

/**
 * Static factory methods for creating [View] click observables.
 */
abstract class ViewClickObservables {
    companion object ViewClickFactory {

        /** The factory itself, as Java callers reach it. */
        @JvmField
        val factory: ViewClickFactory = this

        @JvmField
        val INSTANCE: ViewClickFactory = this

        /**
         * Emits the view once it has been touched [count] times, each touch
         * following the previous one within the double-tap timeout.
         */
        @CheckResult
        fun multiTapClicks(
            view: View,
            count: Int
        ): Observable<View> {
            // These counters belong to one multiTapClicks call and are shared by every
            // subscription to the returned observable.
            var clicks: Int = 0
            var lastClick: Long = 0

            // Only ACTION_DOWN is counted, so each press counts once.
            return view.touches { it.action == MotionEvent.ACTION_DOWN }
                .doOnNext {
                    val timeInMillis = SystemClock.elapsedRealtime()
                    val timeDiff = timeInMillis - lastClick
                    // A gap longer than the timeout restarts the count, and this touch becomes the
                    // first. With count 3 and a 300 ms timeout, taps at 0, 200 and 700 ms leave
                    // the count at 1. The first touch always resets, because lastClick starts at
                    // 0.
                    if (timeDiff > ViewConfiguration.getDoubleTapTimeout()) {
                        clicks = 0
                        lastClick = 0
                    }
                    ++clicks
                    lastClick = timeInMillis
                }
                .filter { clicks >= count }
                .doOnNext { clicks = 0; lastClick = 0 }
                .map { view }
        }

        /**
         * Emits the view on each click.
         */
        @CheckResult
        @JvmStatic
        fun clicks(view: View): Observable<View> = view.clicks().map { view }

        /**
         * Returns an [Observable] of the clicked [View] that emits at most once
         * every 500 milliseconds. The first click is emitted immediately.
         *
         * @param view The view to set the listener on immediately.
         * @return An observable of click events
         */
        @CheckResult
        fun throttledClicks(
            view: View
        ): Observable<View> {
            // Clicks within 500 ms of the last emitted one are dropped.
            return view.clicks()
                .map { view }
                .throttleFirst(500, TimeUnit.MILLISECONDS)
        }

    }

}
