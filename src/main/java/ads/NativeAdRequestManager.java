/*
 * Holds static lists of cached AdmobNativeAd objects and of emitters waiting on a bid, both shared
 * with NativeAdRequestBidder. getNativeAd finds the first cached ad whose checkAvailable emits
 * true for a placement id. loadAd and loadExpandedAd render that ad through loadNativeView or
 * loadVideoView, and recycle releases it and removes it from the cache. load answers TRUE when an
 * ad is available for an empty placement id. Otherwise it rejects an empty placement or subscribes
 * a new NativeAdRequestBidder.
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

public abstract class NativeAdRequestManager extends AdLoader2 {
    /**
     * NativeAdRequestBidder appends an ad after each load, and removeCachedAd takes entries out.
     * Lookups iterate this list in order.
     */
    public static final List<AdmobNativeAd> cachedAds = new ArrayList<>();

    /**
     * Emitters registered by NativeAdRequestBidder. The list is emptied when that bidder's
     * pipeline terminates.
     */
    public static final List<ObservableEmitter> waitingCallbacks = new ArrayList<>();

    /**
     * The lookup uses an empty placement id. placementId only reaches loadNativeView, as the third
     * element of the triple.
     */
    public static Observable loadAd(Context activity, String placementId) {
        return getNativeAd("").zipWith(Observable.just(new GroupTriple(activity, null, placementId)),
            (ad, destTrack) -> attachRequest((AdmobNativeAd) ad, (GroupTriple) destTrack))
            .flatMap(tracking -> queryAdFromServer((GroupTriple) tracking));
    }

    /**
     * When learnFrom is false the cache is searched with an empty id. placementId always goes to
     * loadVideoView.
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
        // The repeat count is fixed at call time while the list is read at subscription, and zip
        // ends at the shorter sequence. firstOrError takes whichever flatMapped check passes
        // first, so asynchronous checks can pick a later list entry.
        return Observable.fromIterable(ads).zipWith(Observable.just(placementId).repeat(ads.size()),
            (ad, id) -> new GroupTriple(ad, id))
            .flatMap(adDesc -> checkAndFetch(adDesc))
            .firstOrError().toObservable().onErrorResumeNext(new KeyValuePair(placementId) {
                @Override
                public Object apply(Object throwable) {
                    // Replaces any upstream error, including the empty result when no ad
                    // qualifies, with a message naming the placement id.
                    return Observable.error(new ErrorCodeException("can't get native ad with this track(" + getFirst() + ")"));
                }
            });
    }

    /**
     * Emits releaseIfReady's flag for the matched ad and removes the ad from the cache when the
     * flag is true. Errors, including no matching ad, become FALSE.
     */
    public static Observable<Boolean> recycle(String track) {
        return getNativeAd(track).zipWith(Observable.just(track),
            (ad, placement) -> new GroupTriple(ad, placement))
            .flatMap(session -> loadCachedAd((GroupTriple) session))
            .onErrorReturnItem(Boolean.FALSE);
    }

    /**
     * With placement "p2", track "t2" and no ad available, the zip produces Pair(Pair(appContext,
     * false), Pair("p2", "t2")). validatePlacement then passes those three values to a new bidder.
     */
    public static Observable<Boolean> load(Context context, String placement, String trackId) {
        return Observable.just(new Pair(context.getApplicationContext(), new Pair(placement, trackId)))
            .zipWith(hasCachedAd(""),
                (bid, check) -> pairWithFlag(bid, (Boolean) check))
            .flatMap(bid -> validatePlacement((Pair) bid));
    }

    /**
     * Emits the ad at most once, and only when checkAvailable emits true.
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
     * The ad comes first and the flag second, matching what removeCachedAd reads.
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
     * setSecond's result is cast back and used as the (context, ad, placement id) triple that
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
     * Observable.create calls the bidder's subscribe once per subscriber, which is where the
     * shared-load handling runs.
     */
    public static ObservableSource createBiddingSource(Pair bid) {
        return Observable.create(new NativeAdRequestBidder((Context) ((Pair) bid.getFirst()).getFirst(), (String) ((Pair) bid.getSecond()).getFirst(),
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
        // Only the first equal entry is removed, as List.remove(Object) does.
        if ((Boolean) session.getSecond()) cachedAds.remove(session.getFirst());
    }

    /**
     * Hands out the live static list, which NativeAdRequestBidder changes through this getter.
     */
    public static List<ObservableEmitter> getWaitingCallbacks() {
        return waitingCallbacks;
    }

    public static List<AdmobNativeAd> getCachedAds() {
        return cachedAds;
    }
}
