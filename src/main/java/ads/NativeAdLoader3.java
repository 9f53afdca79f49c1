package ads;

import android.content.Context;
import android.text.TextUtils;

import account.Pair;
import account.TripleHolder;
import app.errors.ErrorCodeException;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

/**
 * Shared static state for native ads: cache holds loaded CaptureListener ads and pending holds the
 * emitters of the bidding load in flight. Every caller sees the same two lists.
 */
public abstract class NativeAdLoader3 extends AdLoader2 {

    /**
     * Filled and emptied only by NativeBiddingTask. While it is non-empty, a new request joins the
     * existing load instead of starting another.
     */
    public static final List pending = new ArrayList();
    /**
     * Ads enter here from NativeBiddingTask and leave only through removeFromCache, after
     * destroyNativeAd has reported true.
     */
    public static final List cache = new ArrayList();
    /**
     * Any ad that takeFromCache yields maps to true. The flag reaches checkAvailable, so an empty
     * flag only counts an ad that has not been shown yet.
     */
    public static Observable isCached(String mediaFlag) {
        return takeFromCache(mediaFlag)
                .map(capture -> alwaysTrue((CaptureListener) capture))
                .onErrorReturnItem(false);
    }

    /**
     * The empty flag takes any unshown cached ad whatever its placement. loadNativeView then
     * stamps placementId onto that ad.
     */
    public static Observable loadNative(Context context, String placementId) {
        // 直接获取缓存
        return NativeAdLoader3.takeFromCache("")
                .zipWith(Observable.just(new TripleHolder(context, null, placementId)), (capture, triple) -> attachCaptureA((CaptureListener) capture, (TripleHolder) triple))
                .flatMap(triple -> loadNativeViewTask((TripleHolder) triple));

    }

    public static Observable loadBidding(Context context, String placementId, boolean shouldMatchPlacement) {
        // With matching on, only an ad whose adSource equals placementId is reused, even one
        // already shown. With it off, any unshown ad is used.
        String matchFlag = shouldMatchPlacement ? placementId : "";
        return takeFromCache(matchFlag)
                .zipWith(Observable.just(new TripleHolder(context, null, placementId)), (capture, triple) -> attachCaptureB((CaptureListener) capture, (TripleHolder) triple))
                .flatMap(triple -> fetchAdmobAd((TripleHolder) triple));
    }

    /**
     * Each cached ad is paired with the same flag and tested by checkAvailable. The error text
     * carries the flag so a miss can be traced to its track.
     */
    public static Observable takeFromCache(String mediaFlag) {
        List items = cache;
        return Observable.fromIterable(items)
                .zipWith(Observable.just(mediaFlag).repeat(items.size()), (ad, mediaFlag1) -> new TripleHolder(ad, mediaFlag1))
                .flatMap(triple -> fetchCachedAd((TripleHolder) triple))
                // first emitted value is the first available ad
                .firstOrError()
                .toObservable()
                .onErrorResumeNext(err -> Observable.error(new ErrorCodeException("can't get native ad with this track(" + mediaFlag + ")")));
    }

    /**
     * The first slot holds the cached ad and the second holds the flag. Whether the ad is usable
     * is decided only by checkAvailable.
     */
    private static ObservableSource fetchCachedAd(TripleHolder triple) {
        return ((CaptureListener) triple.getFirst()).checkAvailable((String) triple.getSecond())
                .filter(matchPlacement -> unboxBoolean((Boolean) matchPlacement))
                .zipWith(Observable.just((CaptureListener) triple.getFirst()), (matchPlacement, capture) -> selectCapture((Boolean) matchPlacement, (CaptureListener) capture));
    }

    /**
     * Only the application context is stored, so the load never keeps the caller's context. The
     * cache test uses the empty flag, so any unshown ad counts as cached.
     */
    public static Observable loadAdWithTrack(Context context, String placementId, String mediaFlag) {
        return Observable.just(new Pair(context.getApplicationContext(), new Pair(placementId, mediaFlag)))
                .zipWith(isCached(""), (contextMedia, cached) -> nestPair((Pair) contextMedia, (Boolean) cached))
                .flatMap(contextAndPlacement -> checkPlacementAndLoad((Pair) contextAndPlacement));
    }

    public static Observable takeCachedAd(String mediaFlag) {
        return takeFromCache(mediaFlag)
                .zipWith(Observable.just(mediaFlag), (capture, flag) -> new TripleHolder(capture, flag))
                .flatMap(triple -> discardCached((TripleHolder) triple))
                .onErrorReturnItem(false);
    }

    /**
     * Turns (context, (placementId, mediaFlag)) plus cached into ((context, cached), (placementId,
     * mediaFlag)), the shape that checkPlacementAndLoad and createAdTask read.
     */
    private static Pair nestPair(Pair contextMedia, Boolean cached) {
        return new Pair(new Pair(contextMedia.getFirst(), cached), contextMedia.getSecond());
    }

    private static ObservableSource checkPlacementAndLoad(Pair contextAndPlacement) {
        // A cached ad short-circuits to true without a new load.
        if ((Boolean) ((Pair) contextAndPlacement.getFirst()).getSecond()) {
            return Observable.just(true);
        }
        // This runs after the cache test, so an empty placement id still succeeds when an ad is
        // already cached.
        if (TextUtils.isEmpty((CharSequence) ((Pair) contextAndPlacement.getSecond()).getFirst())) {
            return Observable.error(new ErrorCodeException("empty placement id"));
        }
        return Observable.just(contextAndPlacement)
                .flatMap(NativeAdLoader3::createAdTask);
    }

    /**
     * The release result travels with its ad so removeFromCache can tell whether to drop it.
     */
    private static ObservableSource discardCached(TripleHolder triple) {
        return ((CaptureListener) triple.getFirst()).releaseIfReady((String) triple.getSecond())
                .zipWith(Observable.just((CaptureListener) triple.getFirst()), (released, capture) -> new TripleHolder(capture, released))
                .doOnNext(result -> removeFromCache((TripleHolder) result))
                .map(result -> ((TripleHolder) result).getSecond());
    }

    private static void removeFromCache(TripleHolder triple) {
        // A false result, such as an ad with no NativeAd left, keeps the entry in the cache.
        if ((Boolean) triple.getSecond()) {
            cache.remove(triple.getFirst());
        }
    }

    private static ObservableSource createAdTask(Pair contextAndPlacement) {
        // The argument order matches NativeBiddingTask(context, facilityId, from).
        return Observable.create(
                new NativeBiddingTask(
                        (Context) ((Pair) contextAndPlacement.getFirst()).getFirst(), // context
                        (String) ((Pair) contextAndPlacement.getSecond()).getFirst(), // placement id
                        (String) ((Pair) contextAndPlacement.getSecond()).getSecond() // from
                )
        );
    }

    private static boolean unboxBoolean(Boolean b) {
        return b;
    }

    private static CaptureListener selectCapture(Boolean matchPlacement, CaptureListener capture) {
        return capture;
    }

    private static TripleHolder attachCaptureA(CaptureListener capture, TripleHolder tripleHolder) {
        // Replaces the null placeholder set in loadNative with the cached ad. loadNativeViewTask
        // reads it back from the second slot.
        return tripleHolder.setSecond(capture);
    }

    /**
     * Slots: first is the context, second is the ad set by attachCaptureA, third is the placement
     * id.
     */
    private static ObservableSource loadNativeViewTask(TripleHolder triple) {
        return ((CaptureListener) triple
                .getSecond())
                .loadNativeView((Context) triple.getFirst(), (String) triple.getThird());
    }

    private static TripleHolder attachCaptureB(CaptureListener capture, TripleHolder holder) {
        return holder.setSecond(capture);
    }

    /**
     * Builds the full-size layout through loadVideoView, not the inline loadNativeView.
     */
    private static ObservableSource fetchAdmobAd(TripleHolder triple) {
        return ((CaptureListener) triple
                .getSecond())
                .loadVideoView((Context) triple.getFirst(), (String) triple.getThird());
    }

    private static boolean alwaysTrue(CaptureListener Observable) {
        return true;
    }


    public static List getPending() {
        return pending;
    }

    public static List getCache() {
        return cache;
    }

}
