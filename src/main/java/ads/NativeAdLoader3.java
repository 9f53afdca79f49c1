package ads;

import android.content.Context;
import android.text.TextUtils;

import account.Pair;
import account.TripleHolder;
import app.errors.ErrorCodeException;

import java.util.ArrayList;
import java.util.List;

import qk.l;
import qk.o_2;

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
    public static l isCached(String mediaFlag) {
        return takeFromCache(mediaFlag)
                .y0(capture -> alwaysTrue((CaptureListener) capture))
                .M0(false);
    }

    /**
     * The empty flag takes any unshown cached ad whatever its placement. loadNativeView then
     * stamps placementId onto that ad.
     */
    public static l loadNative(Context context, String placementId) {
        // 直接获取缓存
        return NativeAdLoader3.takeFromCache("")
                .G1(l.v0(new TripleHolder(context, null, placementId)), (capture, triple) -> attachCaptureA((CaptureListener) capture, (TripleHolder) triple))
                .g0(triple -> loadNativeViewTask((TripleHolder) triple));

    }

    public static l loadBidding(Context context, String placementId, boolean shouldMatchPlacement) {
        // With matching on, only an ad whose adSource equals placementId is reused, even one
        // already shown. With it off, any unshown ad is used.
        String matchFlag = shouldMatchPlacement ? placementId : "";
        return takeFromCache(matchFlag)
                .G1(l.v0(new TripleHolder(context, null, placementId)), (capture, triple) -> attachCaptureB((CaptureListener) capture, (TripleHolder) triple))
                .g0(triple -> fetchAdmobAd((TripleHolder) triple));
    }

    /**
     * Each cached ad is paired with the same flag and tested by checkAvailable. The error text
     * carries the flag so a miss can be traced to its track.
     */
    public static l takeFromCache(String mediaFlag) {
        List items = cache;
        return l.p0(items)
                .G1(l.v0(mediaFlag).P0(items.size()), (ad, mediaFlag1) -> new TripleHolder(ad, mediaFlag1))
                .g0(triple -> fetchCachedAd((TripleHolder) triple))
                // first emitted value is the first available ad
                .f0()
                .H()
                .K0(err -> l.a0(new ErrorCodeException("can't get native ad with this track(" + mediaFlag + ")")));
    }

    /**
     * The first slot holds the cached ad and the second holds the flag. Whether the ad is usable
     * is decided only by checkAvailable.
     */
    private static o_2 fetchCachedAd(TripleHolder triple) {
        return ((CaptureListener) triple.getFirst()).checkAvailable((String) triple.getSecond())
                .c0(matchPlacement -> unboxBoolean((Boolean) matchPlacement))
                .G1(l.v0((CaptureListener) triple.getFirst()), (matchPlacement, capture) -> selectCapture((Boolean) matchPlacement, (CaptureListener) capture));
    }

    /**
     * Only the application context is stored, so the load never keeps the caller's context. The
     * cache test uses the empty flag, so any unshown ad counts as cached.
     */
    public static l loadAdWithTrack(Context context, String placementId, String mediaFlag) {
        return l.v0(new Pair(context.getApplicationContext(), new Pair(placementId, mediaFlag)))
                .G1(isCached(""), (contextMedia, cached) -> nestPair((Pair) contextMedia, (Boolean) cached))
                .g0(contextAndPlacement -> checkPlacementAndLoad((Pair) contextAndPlacement));
    }

    public static l takeCachedAd(String mediaFlag) {
        return takeFromCache(mediaFlag)
                .G1(l.v0(mediaFlag), (capture, flag) -> new TripleHolder(capture, flag))
                .g0(triple -> discardCached((TripleHolder) triple))
                .M0(false);
    }

    /**
     * Turns (context, (placementId, mediaFlag)) plus cached into ((context, cached), (placementId,
     * mediaFlag)), the shape that checkPlacementAndLoad and createAdTask read.
     */
    private static Pair nestPair(Pair contextMedia, Boolean cached) {
        return new Pair(new Pair(contextMedia.getFirst(), cached), contextMedia.getSecond());
    }

    private static o_2 checkPlacementAndLoad(Pair contextAndPlacement) {
        // A cached ad short-circuits to true without a new load.
        if ((Boolean) ((Pair) contextAndPlacement.getFirst()).getSecond()) {
            return l.v0(true);
        }
        // This runs after the cache test, so an empty placement id still succeeds when an ad is
        // already cached.
        if (TextUtils.isEmpty((CharSequence) ((Pair) contextAndPlacement.getSecond()).getFirst())) {
            return l.a0(new ErrorCodeException("empty placement id"));
        }
        return l.v0(contextAndPlacement)
                .g0(NativeAdLoader3::createAdTask);
    }

    /**
     * The release result travels with its ad so removeFromCache can tell whether to drop it.
     */
    private static o_2 discardCached(TripleHolder triple) {
        return ((CaptureListener) triple.getFirst()).releaseIfReady((String) triple.getSecond())
                .G1(l.v0((CaptureListener) triple.getFirst()), (released, capture) -> new TripleHolder(capture, released))
                .T(result -> removeFromCache((TripleHolder) result))
                .y0(result -> ((TripleHolder) result).getSecond());
    }

    private static void removeFromCache(TripleHolder triple) {
        // A false result, such as an ad with no NativeAd left, keeps the entry in the cache.
        if ((Boolean) triple.getSecond()) {
            cache.remove(triple.getFirst());
        }
    }

    private static o_2 createAdTask(Pair contextAndPlacement) {
        // The argument order matches NativeBiddingTask(context, facilityId, from).
        return l.A(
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
    private static o_2 loadNativeViewTask(TripleHolder triple) {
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
    private static o_2 fetchAdmobAd(TripleHolder triple) {
        return ((CaptureListener) triple
                .getSecond())
                .loadVideoView((Context) triple.getFirst(), (String) triple.getThird());
    }

    private static boolean alwaysTrue(CaptureListener l) {
        return true;
    }


    public static List getPending() {
        return pending;
    }

    public static List getCache() {
        return cache;
    }

}
