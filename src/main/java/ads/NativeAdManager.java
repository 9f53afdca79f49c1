/*
 * Keeps a process-wide cache of AdmobNativeAd objects and a list of emitters waiting on an
 * in-flight bid, both static and shared with NativeAdBidder. getNativeAd returns the first cached
 * ad whose checkAvailable emits true for a placement id. loadAd and loadExpandedAd render that ad
 * with loadNativeView or loadVideoView, and recycle releases it and drops it from the cache. load
 * skips bidding when an ad is available for an empty placement id. Otherwise it rejects an empty
 * placement or subscribes a new NativeAdBidder.
 */
package ads;

import android.content.Context;
import android.text.TextUtils;

import account.GroupTriple;
import account.KeyValuePair;
import account.Pair;
import app.errors.ErrorCodeException;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableSource;

public abstract class NativeAdManager extends AdLoader2 {
    /**
     * NativeAdBidder adds an entry after each load, and removeCachedAd removes them one at a time.
     * getNativeAd walks this list in order.
     */
    public static final List<AdmobNativeAd> cachedAds = new ArrayList<>();

    /**
     * Holds the emitters NativeAdBidder registers. It is non-empty only while a bid load is
     * running, because that pipeline clears it when it terminates.
     */
    public static final List<ObservableEmitter> waitingCallbacks = new ArrayList<>();

    /**
     * The cache lookup uses an empty placement id. placementId is passed only to loadNativeView,
     * as the triple's third element.
     */
    public static Observable loadAd(Context activity, String placementId) {
        return getNativeAd("").zipWith(Observable.just(new GroupTriple(activity, null, placementId)),
            (ad, destTrack) -> attachRequest((AdmobNativeAd) ad, (GroupTriple) destTrack))
            .flatMap(tracking -> queryAdFromServer((GroupTriple) tracking));
    }

    /**
     * learnFrom decides whether the cache lookup uses placementId or an empty id. Either way,
     * placementId reaches loadVideoView.
     */
    public static Observable loadExpandedAd(Context activity, String placementId, boolean learnFrom) {
        return getNativeAd(learnFrom ? placementId : "").zipWith(Observable.just(new GroupTriple(activity, null, placementId)),
            (ad, destTrack) -> attachBidder((AdmobNativeAd) ad, (GroupTriple) destTrack))
            .flatMap(tracking -> requestNativeAd((GroupTriple) tracking));
    }

    public static Observable hasCachedAd(String placementId) {
        return getNativeAd(placementId).map(ad -> alwaysTrue((AdmobNativeAd) ad)).onErrorReturnItem(Boolean.FALSE);
    }

    public static Observable getNativeAd(String placementId) {
        final List<AdmobNativeAd> ads = cachedAds;
        // The repeat count is the list size at call time, but fromIterable reads the list at
        // subscription, and zip stops at the shorter of the two. flatMap subscribes to every check
        // and firstOrError takes the first ad to pass, so with asynchronous checks the winner need
        // not be earliest in the list.
        return Observable.fromIterable(ads).zipWith(Observable.just(placementId).repeat(ads.size()),
            (ad, id) -> new GroupTriple(ad, id))
            .flatMap(adDesc -> checkAndFetch(adDesc))
            .firstOrError().toObservable().onErrorResumeNext(new KeyValuePair(placementId) {
                @Override
                public Object apply(Object throwable) {
                    // Any upstream error, including the empty result when no ad passes, is
                    // replaced by this one, which names the placement id searched.
                    return Observable.error(new ErrorCodeException("can't get native ad with this track(" + getFirst() + ")"));
                }
            });
    }

    /**
     * Emits the flag from releaseIfReady for the matched ad, and a true flag also removes that ad
     * from the cache. Any error, including no matching ad, becomes FALSE.
     */
    public static Observable<Boolean> recycle(String track) {
        return getNativeAd(track).zipWith(Observable.just(track),
            (ad, placement) -> new GroupTriple(ad, placement))
            .flatMap(session -> loadCachedAd((GroupTriple) session))
            .onErrorReturnItem(Boolean.FALSE);
    }

    /**
     * For placement "p1" and track "t1" with nothing cached, the zip yields Pair(Pair(appContext,
     * false), Pair("p1", "t1")). validatePlacement then builds a bidder from those three values.
     */
    public static Observable<Boolean> load(Context context, String placement, String trackId) {
        return Observable.just(new Pair(context.getApplicationContext(), new Pair(placement, trackId)))
            .zipWith(hasCachedAd(""),
                (bid, check) -> pairWithFlag(bid, (Boolean) check))
            .flatMap(bid -> validatePlacement((Pair) bid));
    }

    /**
     * Emits the ad once if checkAvailable emits true, and nothing otherwise. The single-item zip
     * caps the output at one ad.
     */
    public static ObservableSource checkAndFetch(GroupTriple adDesc) {
        return ((AdmobNativeAd) adDesc.getFirst()).checkAvailable((String) adDesc.getSecond())
            .filter(flag -> isTrue(flag))
            .zipWith(Observable.just((AdmobNativeAd) adDesc.getFirst()),
                (check, first) -> selectRequest(check, first));
    }

    public static AdmobNativeAd selectRequest(Boolean check, AdmobNativeAd first) {
        return first;
    }

    /**
     * The ad comes first and the flag second, the order removeCachedAd reads back.
     */
    public static GroupTriple pairRequest(Boolean flag, AdmobNativeAd ad) {
        return new GroupTriple(ad, flag);
    }

    public static boolean isTrue(Boolean flag) {
        return flag;
    }

    public static Boolean alwaysTrue(AdmobNativeAd admobNativeAd) {
        return Boolean.TRUE;
    }

    /**
     * The result of setSecond is cast back and used as the triple (context, ad, placement id) that
     * queryAdFromServer reads.
     */
    public static GroupTriple attachRequest(AdmobNativeAd ad, GroupTriple destTrack) {
        return (GroupTriple) destTrack.setSecond(ad);
    }

    public static ObservableSource queryAdFromServer(GroupTriple tracking) {
        return ((AdmobNativeAd) tracking.getSecond()).loadNativeView((Context) tracking.getFirst(), (String) tracking.getThird());
    }

    public static GroupTriple attachBidder(AdmobNativeAd adNativeAd, GroupTriple destTrack) {
        return (GroupTriple) destTrack.setSecond(adNativeAd);
    }

    public static ObservableSource requestNativeAd(GroupTriple tracking) {
        return ((AdmobNativeAd) tracking.getSecond()).loadVideoView((Context) tracking.getFirst(), (String) tracking.getThird());
    }

    public static ObservableSource validatePlacement(Pair bid) {
        // A cached ad is already available, nothing to load.
        if ((Boolean) ((Pair) bid.getFirst()).getSecond()) return Observable.just(Boolean.TRUE);
        if (TextUtils.isEmpty((CharSequence) ((Pair) bid.getSecond()).getFirst()))
            return Observable.error(new ErrorCodeException("empty placement id"));
        return Observable.just(bid).flatMap(given -> createBiddingSource(given));
    }

    /**
     * Observable.create runs the bidder's subscribe for each subscriber, and that is where the
     * shared-load logic lives.
     */
    public static ObservableSource createBiddingSource(Pair bid) {
        return Observable.create(new NativeAdBidder((Context) ((Pair) bid.getFirst()).getFirst(), (String) ((Pair) bid.getSecond()).getFirst(),
            (String) ((Pair) bid.getSecond()).getSecond()));
    }

    public static Pair pairWithFlag(Pair bid, Boolean check) {
        return new Pair(new Pair(bid.getFirst(), check), bid.getSecond());
    }

    public static ObservableSource loadCachedAd(GroupTriple session) {
        return ((AdmobNativeAd) session.getFirst()).releaseIfReady((String) session.getSecond()).zipWith(Observable.just((AdmobNativeAd) session.getFirst()),
            (released, ad) -> pairRequest(released, ad)).doOnNext(result -> removeCachedAd(result))
            .map(result -> result.getSecond());
    }

    public static void removeCachedAd(GroupTriple session) {
        // List.remove(Object) removes only the first equal entry.
        if ((Boolean) session.getSecond()) cachedAds.remove(session.getFirst());
    }

    /**
     * Returns the live static list, which NativeAdBidder mutates through this getter.
     */
    public static List<ObservableEmitter> getWaitingCallbacks() {
        return waitingCallbacks;
    }

    public static List<AdmobNativeAd> getCachedAds() {
        return cachedAds;
    }
}
