/*
 * Keeps a process-wide cache of loaded native ads and a list of subscribers waiting on a running
 * bid, and builds Rx chains over both. load first asks the cache for any available ad. Only when
 * there is none, and the feature string is non-empty, does it subscribe to a NativeBidder, which
 * fills these same static lists. Every lookup goes through fetchFromCache, which yields the first
 * cached ad whose checkAvailable emits true for an id. loadAd and loadExpandedAd then render a
 * native or video view from that ad, and fetchAdOrNull releases it and drops it from the cache.
 */
package ads;

import android.content.Context;
import android.text.TextUtils;

import account.KeyValuePair;
import account.Pair;
import account.TripleHolder;
import app.errors.ErrorCodeException;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableSource;

/**
 * admob native ad loader
 */
public abstract class NativeAdLoader2 extends AdLoader2 {
    /**
     * NativeBidder appends here after each finished load, and removeAd takes entries out.
     * fetchFromCache subscribes to the ads' checks in list order.
     */
    public static final List<AdmobNativeAd> ads = new ArrayList<>();
    /**
     * Emitters of callers waiting on the current bid. NativeBidder starts a new load only when it
     * adds the first entry, and it empties the list before notifying anyone.
     */
    public static final List<ObservableEmitter> waiters = new ArrayList<>();

    /**
     * Emits true at once when a cached ad is available for the empty id. Otherwise it emits what
     * the bidder emits, or fails with an ErrorCodeException when feature is empty. Only the
     * application context is passed on.
     */
    public static Observable<Boolean> load(Context context, String feature, String adUnitId) {
        return Observable.just(new Pair(context.getApplicationContext(), new Pair(feature, adUnitId)))
                .zipWith(hasCachedAd(""),
                        (pair, available) -> pairWithFlag(pair, (Boolean) available))
                .flatMap(pair -> checkPlacement((Pair) pair));
    }

    /**
     * Reshapes (context, (feature, adUnitId)) into ((context, available), (feature, adUnitId)) so
     * checkPlacement can read the flag from the first pair.
     */
    public static Pair pairWithFlag(Pair pair, Boolean available) {
        return new Pair(new Pair((Context) pair.getFirst(), available), (Pair) pair.getSecond());
    }

    /**
     * Reads the context from the first pair and feature and adUnitId from the second.
     * Observable.create runs NativeBidder.subscribe once per subscriber.
     */
    public static ObservableSource createBidder(Pair pair) {
        return Observable.create(new NativeBidder((Context) ((Pair) pair.getFirst()).getFirst(),
                (String) ((Pair) pair.getSecond()).getFirst(),
                (String) ((Pair) pair.getSecond()).getSecond()));
    }

    public static Boolean alwaysTrue(AdmobNativeAd ad) {
        return true;
    }

    /**
     * The cache check comes first, so an empty feature fails only when a new bid is needed.
     * Example: flag false with feature "" gives the error, while flag true with feature "" gives
     * true.
     */
    public static ObservableSource checkPlacement(Pair pair) {
        if ((Boolean) ((Pair) pair.getFirst()).getSecond()) {
            return Observable.just(true);
        }
        if (TextUtils.isEmpty((CharSequence) ((Pair) pair.getSecond()).getFirst())) {
            return Observable.error(new ErrorCodeException("empty placement id"));
        }
        return Observable.just(pair).flatMap(given -> createBidder(given));
    }

    public static boolean isEnabled(Boolean enabled) {
        return enabled;
    }

    /**
     * Emits the releaseIfReady flag of the first available cached ad for placementId. A missing ad
     * or any error becomes false, so this chain does not error.
     */
    public static Observable fetchAdOrNull(String placementId){
        return fetchFromCache(placementId)
                .zipWith(Observable.just(placementId), (ad, id)->new TripleHolder(ad, id))
                .flatMap(data -> loadAd((TripleHolder) data))
                .onErrorReturnItem(false);
    }

    public static AdmobNativeAd selectRequest(Boolean ignore, AdmobNativeAd request) {
        return request;
    }

    /**
     * The ad is dropped only when releaseIfReady reported true; a false result leaves it cached
     * for later lookups.
     */
    public static void removeAd(TripleHolder data) {
        if ((Boolean) data.getSecond()) {
            ads.remove(data.getFirst());
        }
    }

    /**
     * Pairs releaseIfReady's result with the ad as (ad, released), removes the ad on true and
     * emits only the flag.
     */
    public static ObservableSource loadAd(TripleHolder data) {
        return ((AdmobNativeAd) data.getFirst()).releaseIfReady((String) data.getSecond())
                .zipWith(Observable.just((AdmobNativeAd) data.getFirst()),
                        (released, request) -> pairRequestWithFlag(released, request))
                .doOnNext(holder -> removeAd(holder))
                .map(holder -> holder.getSecond());
    }

    public static TripleHolder pairRequestWithFlag(Boolean released,
                                                   AdmobNativeAd request) {
        return new TripleHolder(request, released);
    }

    /**
     * Any cached ad that passes refreshAd maps to true. load calls this with an empty id.
     */
    public static Observable hasCachedAd(String id) {
        return fetchFromCache(id)
                .map(ad -> alwaysTrue((AdmobNativeAd) ad))
                .onErrorReturnItem(false);
    }

    /**
     * Looks up with the empty id and puts the found ad in the holder's null second slot, beside
     * context and feature. A cache miss reaches the subscriber as the track error, since no error
     * handler follows.
     */
    public static Observable loadAd(Context context, String feature) {
        return fetchFromCache("")
                .zipWith(Observable.just(new TripleHolder(context, null, feature)),
                        (ad, holder) -> attachRequest((AdmobNativeAd) ad, (TripleHolder) holder))
                .flatMap(holder -> requestNative((TripleHolder) holder));
    }

    /**
     * Pairs each cached ad with id, checks it through refreshAd and keeps the first ad to pass.
     * With ads [a, b] where only b passes for "x", the result is b. An empty list, no passing ad,
     * or any error from the checks becomes an ErrorCodeException naming the id, e.g. "track(x)".
     */
    public static Observable fetchFromCache(String id) {
        final List<AdmobNativeAd> allAds = ads;
        // repeat(size) gives exactly one copy of id per ad, so zip pairs every ad with the same
        // id.
        return Observable.fromIterable(allAds)
                .zipWith(Observable.just(id).repeat(allAds.size()),
                        (ad, track) -> new TripleHolder(ad, track))
                .flatMap(holder -> refreshAd(holder))
                .firstOrError()
                .toObservable()
                .onErrorResumeNext(new KeyValuePair(id) {
                    @Override
                    public Object apply(Object o) {
                        return toTrackError((Throwable) o);
                    }

                    public ObservableSource toTrackError(Throwable error) {
                        return Observable.error(new ErrorCodeException("can't get native ad with this track(" + getFirst() + ")"));
                    }
                });
    }

    /**
     * false values from checkAvailable are filtered out. Because zip has a single ad to pair with,
     * at most one item leaves here per ad.
     */
    public static ObservableSource refreshAd(TripleHolder holder) {
        return ((AdmobNativeAd) holder.getFirst()).checkAvailable((String) holder.getSecond())
                .filter(available -> isEnabled(available))
                .zipWith(Observable.just((AdmobNativeAd) holder.getFirst()),
                        (available, request) -> selectRequest(available, request));
    }

    /**
     * Expects the attachRequest layout: context first, ad second, feature third.
     */
    public static ObservableSource requestNative(TripleHolder holder) {
        return ((AdmobNativeAd) holder.getSecond()).loadNativeView((Context) holder.getFirst(), (String) holder.getThird());
    }

    /**
     * Returns whatever setSecond returns, and that holder flows on to requestNative.
     */
    public static TripleHolder attachRequest(AdmobNativeAd request, TripleHolder holder) {
        return holder.setSecond(request);
    }

    public static TripleHolder attachVideoRequest(AdmobNativeAd request, TripleHolder holder) {
        return holder.setSecond(request);
    }

    /**
     * With cache true the lookup uses feature as the id. Otherwise it uses the empty id, as
     * loadAd does. The ad found then loads a video view.
     */
    public static Observable loadExpandedAd(Context context, final String feature, boolean cache){
        return fetchFromCache(cache ? feature : "")
                .zipWith(Observable.just(new TripleHolder(context, null, feature)),
                        (ad, holder) -> attachVideoRequest((AdmobNativeAd) ad, (TripleHolder) holder))
                .flatMap(holder -> fetchNativeAd((TripleHolder) holder));
    }

    public static List<ObservableEmitter> getWaiters(){
        return waiters;
    }

    public static List<AdmobNativeAd> getAds(){
        return ads;
    }

    /**
     * Uses the same holder layout as requestNative but renders through loadVideoView.
     */
    public static ObservableSource fetchNativeAd(TripleHolder holder) {
        return ((AdmobNativeAd) holder.getSecond()).loadVideoView((Context) holder.getFirst(), (String) holder.getThird());
    }

    /*
     * recycle is the name that AdManager, the tab screens and the splash screen release every
     * native ad tier by; the web page's bridge calls the member it forwards to.
     */
    public static Observable<Boolean> recycle(String trackFrom) {
        // Emits false whenever no cached ad is available for trackFrom.
        return fetchAdOrNull(trackFrom);
    }
}
