/*
 * Keeps a second cache of loaded native ads and a second queue of waiting emitters in static lists
 * of its own, apart from NativeAdLoader's. load starts a NativeBiddingTask only when no cached ad
 * accepts an empty id and googleId is not empty. loadAd and loadExpandedAd take the first accepted
 * cached ad and build a native or video view from it. recycle asks the first ad that accepts the
 * track id to release, and removes it from loadedAds when it reports true. Results pass between
 * steps in Pair and TripleHolder values that are unpacked by position.
 */
package ads;

import android.content.Context;
import android.text.TextUtils;

import account.BoundFunction;
import account.Pair;
import account.TripleHolder;

import app.errors.ErrorCodeException;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

public abstract class NativeBiddingLoader extends AdLoader2 {
    /**
     * No method in this class touches this list directly; it is reached only through
     * getPendingCallbacks.
     */
    public static final List pendingCallbacks = new ArrayList<>();

    /**
     * The lookups scan this list in order. removeFromCache is the only method here that takes an
     * ad out, and no method here adds one.
     */
    public static final List loadedAds = new ArrayList<>();

    /**
     * The placementId argument goes only to loadNativeView, while the cache lookup uses an empty
     * id.
     */
    public static Observable loadAd(Context context, String placementId) {
        return loadFromCache("")
                .zipWith(Observable.just(new TripleHolder(context, null, placementId)),
                        (ad, triple) -> ((TripleHolder) triple).setSecond((AdmobNativeAd) ad))
                .flatMap(triple -> ((AdmobNativeAd) ((TripleHolder) triple).getSecond()).loadNativeView(
                        (Context) ((TripleHolder) triple).getFirst(), (String) ((TripleHolder) triple).getThird()));
    }

    /**
     * With autoPlay false the lookup uses an empty id, as loadAd does. Only with autoPlay
     * true does placementId choose the cached ad.
     */
    public static Observable loadExpandedAd(Context context, String placementId, boolean autoPlay) {
        // The holder keeps placementId for loadVideoView, whichever id chose the ad.
        return loadFromCache(autoPlay ? placementId : "")
                .zipWith(Observable.just(new TripleHolder(context, null, placementId)),
                        (ad, triple) -> ((TripleHolder) triple).setSecond((AdmobNativeAd) ad))
                .flatMap(triple -> ((AdmobNativeAd) ((TripleHolder) triple).getSecond()).loadVideoView(
                        (Context) ((TripleHolder) triple).getFirst(), (String) ((TripleHolder) triple).getThird()));
    }

    /**
     * Emits true when some cached ad accepts track and false otherwise, because every error is
     * mapped to false.
     */
    public static Observable hasCachedAd(String track) {
        return loadFromCache(track)
                .map(it -> true)
                .onErrorReturnItem(false);
    }

    /**
     * Example: if one cached ad accepts "t" and its releaseIfReady gives true, the ad leaves
     * loadedAds and true is emitted. If no ad accepts "t", the lookup error becomes false.
     */
    public static Observable<Boolean> recycle(String trackId) {
        return loadFromCache(trackId)
                .zipWith(Observable.just(trackId),
                        (ad, placement) -> new TripleHolder(ad, placement))
                .flatMap(triple -> fetchCachedAd((TripleHolder) triple))
                .onErrorReturnItem(false);
    }

    /**
     * A cached ad that accepts an empty id makes the result true without any request. Otherwise
     * requestIfNotCached chooses between an error and a new NativeBiddingTask.
     */
    public static Observable<Boolean> load(Context overallCtx, String googleId, String placement) {
        return Observable.just(new Pair(overallCtx.getApplicationContext(), new Pair(googleId, placement)))
                .zipWith(hasCachedAd(""),
                        (input, cached) -> pairWithFlag(input, (Boolean) cached))
                .flatMap(pair -> requestIfNotCached((Pair) pair));
    }

    /**
     * Pairs the release answer with the ad as (ad, ready), lets removeFromCache drop the ad when
     * ready is true, and then emits ready.
     */
    public static ObservableSource fetchCachedAd(TripleHolder triple) {
        return ((AdmobNativeAd) triple.getFirst()).releaseIfReady((String) triple.getSecond())
                .zipWith(Observable.just((AdmobNativeAd) triple.getFirst()),
                        (ready, ad) -> wrapWithFlag(ready, ad))
                .doOnNext(holder -> removeFromCache(holder))
                .map(it -> it.getSecond());
    }

    /**
     * fromIterable walks the list when subscribed, but the repeat count is read when this method
     * is called. If the list changes in between, the zip stops at the shorter of the two.
     */
    public static Observable loadFromCache(String placementId) {
        return Observable.fromIterable(loadedAds)
                .zipWith(Observable.just(placementId)
                                .repeat(loadedAds.size()),
                        (ad, placement) -> new TripleHolder(ad, placement))
                .flatMap(triple -> loadIfPlacementAllowed((TripleHolder) triple))
                .firstOrError()
                .toObservable()
                .onErrorResumeNext(new BoundFunction(placementId) {
                    @Override
                    public ObservableSource apply(Object o) {
                        return Observable.error(new ErrorCodeException(String.format("can't get native ad with this track(%s)", getValue())));
                    }
                });
    }

    /**
     * A false answer is filtered out, so that ad adds no item to the lookup.
     */
    public static ObservableSource loadIfPlacementAllowed(TripleHolder triple) {
        return ((AdmobNativeAd) triple.getFirst()).checkAvailable((String) triple.getSecond())
                .filter(it -> it)
                .zipWith(Observable.just((AdmobNativeAd) triple.getFirst()),
                        (available, ad) -> ad);
    }

    /**
     * Each subscription creates a fresh NativeBiddingTask from the application context and the two
     * ids.
     */
    public static ObservableSource requestBid(Pair pair) {
        return Observable.create(new NativeBiddingTask((Context) ((Pair) pair.getFirst()).getFirst(),
                (String) ((Pair) pair.getSecond()).getFirst(), (String) ((Pair) pair.getSecond()).getSecond()));
    }

    /**
     * The cached flag is checked before the googleId, so an empty googleId gives an error only
     * when nothing is cached.
     */
    public static ObservableSource requestIfNotCached(Pair pair) {
        return (Boolean) ((Pair) pair.getFirst()).getSecond() ?
                Observable.just(true) : (TextUtils.isEmpty((CharSequence) ((Pair) pair.getSecond()).getFirst()) ?
                Observable.error(new ErrorCodeException("empty placement id")) : Observable.just(pair).flatMap(it -> requestBid(it)));
    }

    public static void removeFromCache(TripleHolder triple) {
        if ((Boolean) triple.getSecond()) {
            loadedAds.remove(triple.getFirst());
        }
    }

    /**
     * Moves the cached flag in beside the context: (ctx, (id, placement)) becomes ((ctx, cached),
     * (id, placement)).
     */
    public static Pair pairWithFlag(Pair input, Boolean cached) {
        return new Pair(new Pair((Context) input.getFirst(), cached), (Pair) input.getSecond());
    }

    public static TripleHolder wrapWithFlag(Boolean ready, AdmobNativeAd ad) {
        return new TripleHolder(ad, ready);
    }

    public static List getLoadedAds() {
        return loadedAds;
    }

    public static List getPendingCallbacks() {
        return pendingCallbacks;
    }
}
