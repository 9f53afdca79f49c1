/*
 * Holds one TradPlus interstitial for the app and exposes its loading as RxJava Observables. load
 * answers at once when an ad is ready. Otherwise it clears the old ad and subscribes into loadAd,
 * which batches overlapping subscribers behind one SDK request and hands each of them the same
 * outcome. show swaps the load listener for one that only clears the ad on close, displays the ad,
 * logs the delay since load success and calls back. The ad, the timestamps and the pending list
 * are shared state with no locking.
 */
package app.ads2

import android.app.Activity
import android.os.SystemClock
import app.ads.AdTracker
import app.ads.Callback2
import app.errors.ErrorCodeException
import com.zenrimex.cyvabex.JTApp
import com.tradplus.ads.base.bean.TPAdError
import com.tradplus.ads.base.bean.TPAdInfo
import com.tradplus.ads.open.interstitial.InterstitialAdListener
import com.tradplus.ads.open.interstitial.TPInterstitial
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter

object TradPlusInterstitial : TradPlusSdkBase() {

    /**
     * Set only in onAdLoaded and nulled on load failure, on close and by destroy, so a non-null
     * value means a loaded ad that has not been closed.
     */
    private var interstitial: TPInterstitial? = null

    private var loadedAt = 0L

    /**
     * elapsedRealtime at load success, which show subtracts: an ad loaded at 10,000 ms and shown
     * at 25,000 ms logs a 15,000 ms delay.
     */
    private var requestTime = 0L

    /**
     * The placement of the last load; show reports it because show takes no placement of its own.
     */
    private var placementId: String? = null

    private var trackFrom: String? = null

    /**
     * Subscribers of the load in flight; a non-empty list means an SDK request is already running.
     */
    private val pendingEmitters = mutableListOf<ObservableEmitter<Boolean>>()

    // Only the first pending subscriber starts loading; the others wait for the same result.
    fun loadAd(placementId: String, trackFrom: String, emitter: ObservableEmitter<Boolean>) {
        pendingEmitters.add(emitter)
        if (pendingEmitters.size > 1) {
            return
        }
        this.placementId = placementId
        this.trackFrom = trackFrom
        val wrapper = TPInterstitial(JTApp.context, placementId)
        wrapper.setAdListener(object : InterstitialAdListener {
            override fun onAdLoaded(tpAdInfo: TPAdInfo?) {
                interstitial = wrapper
                requestTime = SystemClock.elapsedRealtime()
                val emitters = pendingEmitters.toList()
                pendingEmitters.clear()
                for (pending in emitters) {
                    pending.onNext(true)
                    pending.onComplete()
                }
            }

            override fun onAdFailed(error: TPAdError?) {
                interstitial = null
                // Clearing before signalling lets a subscriber that retries from onError start a
                // new request. Otherwise it would join this finished batch and never be answered.
                val emitters = pendingEmitters.toList()
                pendingEmitters.clear()
                for (pending in emitters) {
                    pending.onError(ErrorCodeException(error.toString()))
                }
            }

            override fun onAdImpression(tpAdInfo: TPAdInfo?) {
            }

            override fun onAdClicked(tpAdInfo: TPAdInfo?) {
            }

            override fun onAdClosed(tpAdInfo: TPAdInfo?) {
                // Dropping the closed ad makes isReady false, so the next load requests a new one.
                interstitial = null
            }

            override fun onAdVideoError(tpAdInfo: TPAdInfo?, error: TPAdError?) {
            }

            override fun onAdVideoStart(tpAdInfo: TPAdInfo?) {
            }

            override fun onAdVideoEnd(tpAdInfo: TPAdInfo?) {
            }
        })
        wrapper.loadAd()
        AdTracker.logAdLoad("interstitial", "tradplus", placementId, trackFrom)
        loadedAt = SystemClock.elapsedRealtime()
    }

    fun destroy() {
        interstitial?.setAdListener(null)
        interstitial = null
    }

    fun isReady(): Boolean {
        // False both when no ad is held and when the SDK reports the held ad as not ready.
        return interstitial?.isReady == true
    }

    fun isLoaded(): Boolean = isReady()

    fun load(placementId: String, trackFrom: String): Observable<Boolean> {
        if (isReady()) {
            return Observable.just(true)
        }
        if (placementId.isEmpty()) {
            return Observable.error(ErrorCodeException("empty placement id"))
        }
        // Detaches the listener of a held but not-ready ad, so its callbacks no longer change this
        // object's state during the new load.
        destroy()
        // Nothing runs until subscription; each subscription calls loadAd once.
        return Observable.create { emitter ->
            loadAd(placementId, trackFrom, emitter)
        }
    }

    /**
     * Requires a loaded ad, or the !! below throws. The new listener replaces the load listener
     * and only handles close. The listener runs right after showAd is called.
     */
    fun show(activity: Activity, trackFrom: String, listener: Callback2) {
        this.trackFrom = trackFrom
        interstitial!!.setAdListener(object : InterstitialAdListener {
            override fun onAdLoaded(tpAdInfo: TPAdInfo?) {
            }

            override fun onAdFailed(error: TPAdError?) {
            }

            override fun onAdImpression(tpAdInfo: TPAdInfo?) {
            }

            override fun onAdClicked(tpAdInfo: TPAdInfo?) {
            }

            override fun onAdClosed(tpAdInfo: TPAdInfo?) {
                interstitial = null
            }

            override fun onAdVideoError(tpAdInfo: TPAdInfo?, error: TPAdError?) {
            }

            override fun onAdVideoStart(tpAdInfo: TPAdInfo?) {
            }

            override fun onAdVideoEnd(tpAdInfo: TPAdInfo?) {
            }
        })
        interstitial!!.showAd(activity, null)
        val delay = SystemClock.elapsedRealtime() - requestTime
        AdTracker.logAdShow("interstitial", "tradplus", placementId, trackFrom, delay)
        listener.run()
    }
}
