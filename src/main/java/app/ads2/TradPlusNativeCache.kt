package app.ads2

import android.content.Context
import android.view.View
import app.errors.ErrorCodeException
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter

/**
 * The loaded TradPlus native ads of one tier and the one load in flight, as the Admob tiers in
 * ads/ keep theirs: overlapping requests share one load, and an ad leaves the cache once it is
 * released.
 */
class TradPlusNativeCache {

    val ads = mutableListOf<TradPlusNativeAd>()

    private val waiters = mutableListOf<ObservableEmitter<Boolean>>()

    /**
     * The first held ad that isLoadedFor accepts; the empty track takes any ad not shown yet.
     */
    fun find(trackFrom: String): Observable<TradPlusNativeAd> {
        return Observable.fromIterable(ads.toList())
            .concatMap { ad -> ad.isLoadedFor(trackFrom).filter { it }.map { ad } }
            .firstOrError()
            .toObservable()
            .onErrorResumeNext { Observable.error(ErrorCodeException("can't get native ad with this track($trackFrom)")) }
    }

    fun hasCachedAd(trackFrom: String): Observable<Boolean> =
        find(trackFrom).map { true }.onErrorReturnItem(false)

    /**
     * Any unshown ad in the inline layout, shown for trackFrom.
     */
    fun loadAd(context: Context, trackFrom: String): Observable<View> =
        find("").flatMap { it.show(context, trackFrom) }

    /**
     * The full-size layout; with matchTrack the ad already shown for trackFrom is taken again.
     */
    fun loadExpandedAd(context: Context, trackFrom: String, matchTrack: Boolean): Observable<View> =
        find(if (matchTrack) trackFrom else "").flatMap { it.showInto(context, trackFrom) }

    /**
     * Releases the ad shown for trackFrom and drops it from the cache; false when none is held.
     */
    fun recycle(trackFrom: String): Observable<Boolean> {
        return find(trackFrom)
            .flatMap { ad -> ad.loadWithFilter(trackFrom).doOnNext { released -> if (released) ads.remove(ad) } }
            .onErrorReturnItem(false)
    }

    /**
     * True at once when an unshown ad is held; otherwise one load of placementId for all callers
     * that overlap, which fails them all alike.
     */
    fun fetchNativeAd(context: Context, placementId: String, trackFrom: String): Observable<Boolean> {
        val appContext = context.applicationContext
        return hasCachedAd("").flatMap { cached ->
            when {
                cached -> Observable.just(true)
                placementId.isEmpty() -> Observable.error(ErrorCodeException("empty placement id"))
                else -> Observable.create { emitter -> request(appContext, placementId, trackFrom, emitter) }
            }
        }
    }

    private fun request(context: Context, placementId: String, trackFrom: String, emitter: ObservableEmitter<Boolean>) {
        waiters.add(emitter)
        if (waiters.size > 1) {
            return
        }
        val ad = TradPlusNativeAd(placementId, trackFrom)
        ad.load(context).take(1).subscribe({
            ads.add(ad)
            settle { it.onNext(true); it.onComplete() }
        }, { error ->
            settle { if (!it.isDisposed) it.onError(error) }
        })
    }

    private fun settle(action: (ObservableEmitter<Boolean>) -> Unit) {
        val pending = waiters.toList()
        waiters.clear()
        pending.forEach(action)
    }
}
