/*
 * Loads and shows Admob interstitial ads for three tier singletons, each keeping its own ad,
 * emitters and placement id. A load returns at once while an ad is held; otherwise each
 * subscription queues its emitter, and only the first one queued sends the SDK request. When the
 * SDK answers, settle completes or fails every queued emitter together. show must follow a
 * successful load, because it dereferences the held ad.
 */
package admob

import android.app.Activity
import android.os.SystemClock
import app.ads.AdTracker
import app.ads.Callback2
import app.errors.ErrorCodeException
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.zenrimex.cyvabex.JTApp
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter

/**
 * One Admob interstitial tier, holding at most one loaded ad, as TradPlusInterstitial does for
 * TradPlus: overlapping loads share one request, and a shown ad is dropped when it closes.
 */
abstract class AdmobInterstitial {

    private var interstitial: InterstitialAd? = null

    private var loadedAt = 0L

    /**
     * Set only by the request that is actually sent; show reports this id in its log.
     */
    private var placementId = ""

    /**
     * A non-empty list means a request is in flight.
     */
    private val pendingEmitters = mutableListOf<ObservableEmitter<Boolean>>()

    fun isLoaded(): Boolean = interstitial != null

    fun load(placementId: String, trackFrom: String): Observable<Boolean> {
        if (isLoaded()) {
            return Observable.just(true)
        }
        // Fails before anything is queued, so no emitter waits on it.
        if (placementId.isEmpty()) {
            return Observable.error(ErrorCodeException("empty placement id"))
        }
        return Observable.create { emitter -> request(placementId, trackFrom, emitter) }
    }

    private fun request(placementId: String, trackFrom: String, emitter: ObservableEmitter<Boolean>) {
        pendingEmitters.add(emitter)
        // A later subscriber (size 2 and up) only waits for the pending result; its placementId
        // and trackFrom are not used.
        if (pendingEmitters.size > 1) {
            return
        }
        this.placementId = placementId
        InterstitialAd.load(JTApp.context, placementId, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                interstitial = ad
                loadedAt = SystemClock.elapsedRealtime()
                settle { it.onNext(true); it.onComplete() }
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                settle { it.onError(ErrorCodeException(loadAdError.toString())) }
            }
        })
        AdTracker.logAdLoad("interstitial", "google", placementId, trackFrom)
    }

    private fun settle(action: (ObservableEmitter<Boolean>) -> Unit) {
        // Copying and clearing first means a load started from an emitter's callback queues on an
        // empty list and sends its own request.
        val emitters = pendingEmitters.toList()
        pendingEmitters.clear()
        emitters.forEach(action)
    }

    /**
     * Requires a loaded ad. The listener runs once the ad is on screen.
     */
    fun show(activity: Activity, trackFrom: String, listener: Callback2) {
        val ad = interstitial!!
        ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // Clearing makes isLoaded false, so the next load requests a new ad.
                interstitial = null
            }
        })
        ad.show(activity)
        // The delay is milliseconds since onAdLoaded; loaded at 5000 and shown at 8000 logs 3000.
        AdTracker.logAdShow("interstitial", "google", placementId, trackFrom, SystemClock.elapsedRealtime() - loadedAt)
        listener.run()
    }
}

/** The highest-priced Admob interstitial tier. */
object AdmobInterstitialTier1 : AdmobInterstitial()

/** The medium-priced Admob interstitial tier. */
object AdmobInterstitialTier2 : AdmobInterstitial()

/** The Admob interstitial tier of all prices. */
object AdmobInterstitialTier3 : AdmobInterstitial()
