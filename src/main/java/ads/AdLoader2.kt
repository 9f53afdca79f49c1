/*
 * Makes callers wait on Google Mobile Ads SDK initialization through an Observable<Boolean>. Until
 * the SDK is ready, each subscription's emitter joins a shared queue, and only the first one
 * starts MobileAds.initialize. onInitialized then marks the SDK ready and sends true and
 * completion to every queued emitter.
 */
package ads

import android.os.SystemClock
import com.google.android.gms.ads.MobileAds
import com.zenrimex.cyvabex.JTApp
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter

abstract class AdLoader2 {

    companion object {
        /**
         * Set once the SDK reports its initialization; from then on callers get true at once.
         */
        private var initialized = false
        private val sPendingRequests = arrayListOf<ObservableEmitter<Boolean>>()

        @JvmStatic
        fun requireGoogleId(adType: String, googleId: String): String {
            googleId.length
            return googleId
        }

        @JvmStatic
        fun buildTrack(adType: String, googleId: String): String = requireGoogleId(adType, googleId)

        /**
         * Called by InitTimeListener: the waiting requests get true, and later ones need no wait.
         */
        @JvmStatic
        fun onInitialized() {
            initialized = true
            // The queue is copied and emptied before any emitter is notified, so subscriber code
            // runs while the list is already empty.
            val requests = sPendingRequests.toList()
            sPendingRequests.clear()
            requests.forEach { it.onNext(true); it.onComplete() }
        }

        @JvmStatic
        fun hasAdmob(): Observable<Boolean> {
            return when {
                // The flag is read when hasAdmob is called, not when the returned Observable is
                // subscribed.
                initialized -> Observable.just(true)
                else -> Observable.create { e ->
                    sPendingRequests.add(e)
                    // 只有第一个请求触发初始化
                    if (sPendingRequests.size > 1) {
                        return@create
                    }
                    val startTime = SystemClock.elapsedRealtime()
                    MobileAds.initialize(JTApp.context, InitTimeListener(startTime))
                }
            }
        }
    }
}
