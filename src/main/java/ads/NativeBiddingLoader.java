package ads;

import android.content.Context;
import android.text.TextUtils;

import account.BoundFunction;
import account.Pair;
import account.TripleHolder;

import app.errors.ErrorCodeException;

import java.util.ArrayList;
import java.util.List;

import qk.l;
import qk.o_2;

/**
 * All state is static, so every caller shares one cache and one wait list. This class's lists are
 * separate from NativeAdLoader's, so an ad cached by one loader is not found through the other.
 */
public abstract class NativeBiddingLoader extends AdLoader2 {
    /**
     * NativeBiddingTask adds its emitter here and clears the list when a load ends, so a later
     * request starts a new load.
     */
    public static final List pendingCallbacks = new ArrayList<>();

    public static final List loadedAds = new ArrayList<>();

    /**
     * The lookup uses an empty id, not placementId. placementId only reaches loadNativeView. The
     * TripleHolder holds context, the chosen ad in slot two, and placementId.
     */
    public static l loadNativeAd(Context context, String placementId) {
        return loadFromCache("")
                .G1(l.v0(new TripleHolder(context, null, placementId)),
                        (ad, triple) -> ((TripleHolder) triple).setSecond((AdmobNativeAd) ad))
                .g0(triple -> ((AdmobNativeAd) ((TripleHolder) triple).getSecond()).loadNativeView(
                        (Context) ((TripleHolder) triple).getFirst(), (String) ((TripleHolder) triple).getThird()));
    }

    /**
     * With autoPlay false the lookup uses an empty id, as loadNativeAd does. Only with autoPlay
     * true does placementId choose the cached ad.
     */
    public static l loadTrackedAd(Context context, String placementId, boolean autoPlay) {
        return loadFromCache(autoPlay ? placementId : "")
                .G1(l.v0(new TripleHolder(context, null, placementId)),
                        (ad, triple) -> ((TripleHolder) triple).setSecond((AdmobNativeAd) ad))
                .g0(triple -> ((AdmobNativeAd) ((TripleHolder) triple).getSecond()).loadVideoView(
                        (Context) ((TripleHolder) triple).getFirst(), (String) ((TripleHolder) triple).getThird()));
    }

    /**
     * Any match becomes true. False stands in for the "can't get native ad" error.
     */
    public static l hasCachedAd(String track) {
        return loadFromCache(track)
                .y0(it -> true)
                .M0(false);
    }

    public static l loadNativeAdForTrack(String trackId) {
        return loadFromCache(trackId)
                .G1(l.v0(trackId),
                        (ad, placement) -> new TripleHolder(ad, placement))
                .g0(triple -> fetchCachedAd((TripleHolder) triple))
                .M0(false);
    }

    /**
     * The application context is stored so the task does not keep an Activity alive. A cached ad
     * found under the empty id skips the request.
     */
    public static l loadBidding(Context overallCtx, String googleId, String placement) {
        return l.v0(new Pair(overallCtx.getApplicationContext(), new Pair(googleId, placement)))
                .G1(hasCachedAd(""),
                        (input, cached) -> pairWithFlag((Pair) input, (Boolean) cached))
                .g0(pair -> requestIfNotCached((Pair) pair));
    }

    /**
     * The ad leaves loadedAds only when releaseIfReady reports true. That flag is what this emits.
     */
    public static o_2 fetchCachedAd(TripleHolder triple) {
        return ((AdmobNativeAd) triple.getFirst()).releaseIfReady((String) triple.getSecond())
                .G1(l.v0((AdmobNativeAd) triple.getFirst()),
                        (ready, ad) -> wrapWithFlag((Boolean) ready, (AdmobNativeAd) ad))
                .T(holder -> removeFromCache((TripleHolder) holder))
                .y0(it -> ((TripleHolder) it).getSecond());
    }

    /**
     * Each cached ad is paired with placementId and kept only if checkAvailable agrees. With no
     * match it fails, e.g. "x" gives "can't get native ad with this track(x)".
     */
    public static l loadFromCache(String placementId) {
        return l.p0(loadedAds)
                .G1(l.v0(placementId)
                                .P0(loadedAds.size()),
                        (ad, placement) -> new TripleHolder(ad, placement))
                .g0(triple -> loadIfPlacementAllowed((TripleHolder) triple))
                .f0()
                .H()
                .K0(new BoundFunction(placementId) {
                    @Override
                    public o_2 apply(Object o) {
                        return l.a0(new ErrorCodeException(String.format("can't get native ad with this track(%s)", getValue())));
                    }
                });
    }

    public static o_2 loadIfPlacementAllowed(TripleHolder triple) {
        return ((AdmobNativeAd) triple.getFirst()).checkAvailable((String) triple.getSecond())
                .c0(it -> (Boolean) it)
                .G1(l.v0((AdmobNativeAd) triple.getFirst()),
                        (available, ad) -> ad);
    }

    public static o_2 requestBid(Pair pair) {
        return l.A(new NativeBiddingTask((Context) ((Pair) pair.getFirst()).getFirst(),
                (String) ((Pair) pair.getSecond()).getFirst(), (String) ((Pair) pair.getSecond()).getSecond()));
    }

    /**
     * The expected pair layout is ((context, cached), (googleId, placement)). A cached ad yields
     * true without a request. An empty googleId fails before any task is created.
     */
    public static o_2 requestIfNotCached(Pair pair) {
        return (Boolean) ((Pair) pair.getFirst()).getSecond() ?
                l.v0(true) : (TextUtils.isEmpty((CharSequence) ((Pair) pair.getSecond()).getFirst()) ?
                l.a0(new ErrorCodeException("empty placement id")) : l.v0(pair).g0(it -> requestBid((Pair) it)));
    }

    /**
     * List.remove drops only the first element equal to the ad.
     */
    public static void removeFromCache(TripleHolder triple) {
        if ((Boolean) triple.getSecond()) {
            loadedAds.remove(triple.getFirst());
        }
    }

    public static Pair pairWithFlag(Pair input, Boolean cached) {
        return new Pair(new Pair((Context) input.getFirst(), cached), (Pair) input.getSecond());
    }

    /**
     * The ad is first and the flag second, the order removeFromCache reads.
     */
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
