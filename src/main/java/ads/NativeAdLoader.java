/*
 * Keeps a process-wide cache of loaded native ads and a queue of emitters waiting on a load, and
 * shares both with NativeAdLoadTask. load checks the cache with an empty id and starts a
 * NativeAdLoadTask only when no cached ad accepts it. loadAd and loadExpandedAd take the first
 * cached ad that accepts the lookup id and build a view from it. loadNativeAdForTrack and recycle
 * ask that ad to release, and drop it from the cache when it reports true. Ads and ids pass
 * between steps inside Pair and TripleHolder values, which the helpers unpack by position.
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

public abstract class NativeAdLoader extends AdLoader2 {
    /**
     * Holds the emitters waiting for the load in progress. NativeAdLoadTask adds one per
     * subscription and clears the list when the load ends.
     */
    public static final List pendingCallbacks = new ArrayList<>();

    /**
     * Holds the AdmobNativeAd instances that NativeAdLoadTask adds after a successful load.
     * removeFromCache takes them out.
     */
    public static final List loadedAds = new ArrayList<>();

    /**
     * The cache lookup always uses an empty id, and placementId only reaches loadNativeView. The
     * holder carries the context and placement, and setSecond puts the found ad in its middle
     * slot.
     */
    public static Observable loadAd(Context context, String placementId) {
        return loadFromCache("")
                .zipWith(Observable.just(new TripleHolder(context, null, placementId)),
                        (ad, triple) -> ((TripleHolder) triple).setSecond((AdmobNativeAd) ad))
                .flatMap(triple -> ((AdmobNativeAd) ((TripleHolder) triple).getSecond()).loadNativeView(
                        (Context) ((TripleHolder) triple).getFirst(), (String) ((TripleHolder) triple).getThird()));
    }

    /**
     * autoPlay decides the lookup id: true uses placementId, and false uses an empty id, as loadAd
     * does.
     */
    public static Observable loadExpandedAd(Context context, String placementId, boolean autoPlay) {
        return loadFromCache(autoPlay ? placementId : "")
                .zipWith(Observable.just(new TripleHolder(context, null, placementId)),
                        (ad, triple) -> ((TripleHolder) triple).setSecond((AdmobNativeAd) ad))
                .flatMap(triple -> ((AdmobNativeAd) ((TripleHolder) triple).getSecond()).loadVideoView(
                        (Context) ((TripleHolder) triple).getFirst(), (String) ((TripleHolder) triple).getThird()));
    }

    /**
     * Any error, including no cached ad accepting track, becomes false, so subscribers only ever
     * see true or false.
     */
    public static Observable hasCachedAd(String track) {
        return loadFromCache(track)
                .map(it -> true)
                .onErrorReturnItem(false);
    }

    /**
     * Emits the releaseIfReady result of the first accepted ad. It emits false when no ad is
     * accepted or any step fails.
     */
    public static Observable loadNativeAdForTrack(String trackId) {
        return loadFromCache(trackId)
                .zipWith(Observable.just(trackId),
                        (ad, placement) -> new TripleHolder(ad, placement))
                .flatMap(triple -> fetchCachedAd((TripleHolder) triple))
                .onErrorReturnItem(false);
    }

    /**
     * Each zipped source gives one item, so exactly one Pair is built. Example: an empty cache and
     * googleId "" give ((appContext, false), ("", placement)), which requestIfNotCached turns into
     * the empty placement id error.
     */
    public static Observable<Boolean> load(Context overallCtx, String googleId, String placement) {
        return Observable.just(new Pair(overallCtx.getApplicationContext(), new Pair(googleId, placement)))
                .zipWith(hasCachedAd(""),
                        (input, cached) -> pairWithFlag(input, (Boolean) cached))
                .flatMap(pair -> requestIfNotCached((Pair) pair));
    }

    public static ObservableSource fetchCachedAd(TripleHolder triple) {
        return ((AdmobNativeAd) triple.getFirst()).releaseIfReady((String) triple.getSecond())
                .zipWith(Observable.just((AdmobNativeAd) triple.getFirst()),
                        (ready, ad) -> wrapWithFlag(ready, ad))
                .doOnNext(holder -> removeFromCache(holder))
                .map(it -> it.getSecond());
    }

    /**
     * Each cached ad is paired with the same id, repeated once per list entry, and offered to
     * checkAvailable, and firstOrError keeps the first ad let through. Example: with two cached
     * ads and id "x", where only the second accepts, the result is the second ad. An empty list,
     * no accepting ad or any other failure ends in an ErrorCodeException that names the id.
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
     * filter drops a false answer, so a rejected ad emits nothing, and the zip yields the ad only
     * when checkAvailable gives true.
     */
    public static ObservableSource loadIfPlacementAllowed(TripleHolder triple) {
        return ((AdmobNativeAd) triple.getFirst()).checkAvailable((String) triple.getSecond())
                .filter(it -> it)
                .zipWith(Observable.just((AdmobNativeAd) triple.getFirst()),
                        (available, ad) -> ad);
    }

    /**
     * Each subscription runs a new NativeAdLoadTask, which queues its emitter and loads only when
     * no other emitter is already waiting.
     */
    public static ObservableSource requestBid(Pair pair) {
        return Observable.create(new NativeAdLoadTask((Context) ((Pair) pair.getFirst()).getFirst(),
                (String) ((Pair) pair.getSecond()).getFirst(), (String) ((Pair) pair.getSecond()).getSecond()));
    }

    /**
     * A true cached flag answers true at once. Otherwise an empty googleId, the first value of the
     * second Pair, gives an error, and any other id goes to requestBid.
     */
    public static ObservableSource requestIfNotCached(Pair pair) {
        return (Boolean) ((Pair) pair.getFirst()).getSecond() ?
                Observable.just(true) : (TextUtils.isEmpty((CharSequence) ((Pair) pair.getSecond()).getFirst()) ?
                Observable.error(new ErrorCodeException("empty placement id")) : Observable.just(pair).flatMap(it -> requestBid(it)));
    }

    /**
     * The second slot holds the releaseIfReady flag placed there by wrapWithFlag, and the ad is
     * removed only when that flag is true.
     */
    public static void removeFromCache(TripleHolder triple) {
        if ((Boolean) triple.getSecond()) {
            loadedAds.remove(triple.getFirst());
        }
    }

    public static Pair pairWithFlag(Pair input, Boolean cached) {
        return new Pair(new Pair((Context) input.getFirst(), cached), (Pair) input.getSecond());
    }

    public static TripleHolder wrapWithFlag(Boolean ready, AdmobNativeAd ad) {
        return new TripleHolder(ad, ready);
    }

    public static List getLoadedAds() {
        return loadedAds;
    }

    /**
     * Returns the list itself, so the adds and clears made by NativeAdLoadTask change this class's
     * shared state.
     */
    public static List getPendingCallbacks() {
        return pendingCallbacks;
    }

    /*
     * recycle is the name that AdManager, the tab screens and the splash screen release every
     * native ad tier by; the web page's bridge calls the member it forwards to.
     */
    public static Observable<Boolean> recycle(String trackFrom) {
        return loadNativeAdForTrack(trackFrom);
    }
}
