package ads;

import android.content.Context;
import android.text.TextUtils;

import account.KeyValuePair;
import account.Pair;
import account.TripleHolder;
import app.errors.ErrorCodeException;

import java.util.ArrayList;
import java.util.List;

import qk.l;
import qk.m_2;
import qk.o_2;

/**
 * admob native ad loader
 */
public abstract class NativeAdLoader2 extends AdLoader2 {
    /**
     * Shared cache of loaded ads. Bidders append to it, and loadAd removes an entry only once
     * releaseIfReady reports true.
     */
    public static final List<AdmobNativeAd> ads = new ArrayList<>();
    /**
     * Emitters waiting on the bidding load in progress. Only the first emitter added starts a
     * load, and NativeBidder clears the list afterwards.
     */
    public static final List<m_2> waiters = new ArrayList<>();

    public static l bidAd(Context context, String feature, String adUnitId) {
        // The application context is kept rather than the caller's, so no Activity is held by the
        // chain. The cache is probed with an empty id, and pairWithFlag regroups the result as
        // ((context, available), (feature, adUnitId)).
        return l.v0(new Pair(context.getApplicationContext(), new Pair(feature, adUnitId)))
                .G1(fetchFirstAd(""),
                        (pair, available) -> pairWithFlag((Pair) pair, (Boolean) available))
                .g0(pair -> checkPlacement((Pair) pair));
    }

    public static Pair pairWithFlag(Pair pair, Boolean available) {
        return new Pair(new Pair((Context) pair.getFirst(), available), (Pair) pair.getSecond());
    }

    public static o_2 createBidder(Pair pair) {
        return l.A(new NativeBidder((Context) ((Pair) pair.getFirst()).getFirst(),
                (String) ((Pair) pair.getSecond()).getFirst(),
                (String) ((Pair) pair.getSecond()).getSecond()));
    }

    public static Boolean alwaysTrue(AdmobNativeAd ad) {
        return true;
    }

    /**
     * A usable cached ad makes bidding unnecessary, so the result is true at once. Otherwise the
     * feature string (first of the inner pair) must be non-empty before a NativeBidder is created.
     */
    public static o_2 checkPlacement(Pair pair) {
        if ((Boolean) ((Pair) pair.getFirst()).getSecond()) {
            return l.v0(true);
        }
        if (TextUtils.isEmpty((CharSequence) ((Pair) pair.getSecond()).getFirst())) {
            return l.a0(new ErrorCodeException("empty placement id"));
        }
        return l.v0(pair).g0(given -> createBidder((Pair) given));
    }

    public static boolean isEnabled(Boolean enabled) {
        return enabled;
    }

    /**
     * Pairs the ad found for placementId with that same id, so loadAd releases it under the id it
     * was checked against.
     */
    public static l fetchAdOrNull(String placementId){
        return fetchFromCache(placementId)
                .G1(l.v0(placementId), (ad, id)->new TripleHolder(ad, id))
                .g0(data -> loadAd((TripleHolder) data))
                .M0(false);
    }

    public static AdmobNativeAd selectRequest(Boolean ignore, AdmobNativeAd request) {
        return request;
    }

    /**
     * Only an ad whose release succeeded leaves the cache. A false flag keeps it for a later call.
     */
    public static void removeAd(TripleHolder data) {
        if ((Boolean) data.getSecond()) {
            ads.remove(data.getFirst());
        }
    }

    /**
     * The value passed on is the released flag, not the ad.
     */
    public static o_2 loadAd(TripleHolder data) {
        return ((AdmobNativeAd) data.getFirst()).releaseIfReady((String) data.getSecond())
                .G1(l.v0((AdmobNativeAd) data.getFirst()),
                        (released, request) -> pairRequestWithFlag((Boolean) released, (AdmobNativeAd) request))
                .T(holder -> removeAd((TripleHolder) holder))
                .y0(holder -> ((TripleHolder) holder).getSecond());
    }

    public static TripleHolder pairRequestWithFlag(Boolean released,
                                                   AdmobNativeAd request) {
        return new TripleHolder(request, released);
    }

    /**
     * Any cached ad that passes refreshAd maps to true. bidAd calls this with an empty id.
     */
    public static l fetchFirstAd(String id) {
        return fetchFromCache(id)
                .y0(ad -> alwaysTrue((AdmobNativeAd) ad))
                .M0(false);
    }

    public static l fetchAdForContext(Context context, String feature) {
        // The null middle slot is filled with the cached ad by attachRequest before requestNative
        // reads it.
        return fetchFromCache("")
                .G1(l.v0(new TripleHolder(context, null, feature)),
                        (ad, holder) -> attachRequest((AdmobNativeAd) ad, (TripleHolder) holder))
                .g0(holder -> requestNative((TripleHolder) holder));
    }

    /**
     * Each cached ad is paired with id and kept only when checkAvailable(id) reports true. Errors
     * become an ErrorCodeException naming the id; for id "home" the message is "can't get native
     * ad with this track(home)".
     */
    public static l fetchFromCache(String id) {
        final List<AdmobNativeAd> allAds = ads;
        return l.p0(allAds)
                .G1(l.v0(id).P0(allAds.size()),
                        (ad, track) -> new TripleHolder(ad, track))
                .g0(holder -> refreshAd((TripleHolder) holder))
                .f0()
                .H()
                .K0(new KeyValuePair(id) {
                    @Override
                    public Object apply(Object o) {
                        return toTrackError((Throwable) o);
                    }

                    public o_2 toTrackError(Throwable error) {
                        return l.a0(new ErrorCodeException("can't get native ad with this track(" + getFirst() + ")"));
                    }
                });
    }

    public static o_2 refreshAd(TripleHolder holder) {
        return ((AdmobNativeAd) holder.getFirst()).checkAvailable((String) holder.getSecond())
                .c0(available -> isEnabled((Boolean) available))
                .G1(l.v0((AdmobNativeAd) holder.getFirst()),
                        (available, request) -> selectRequest((Boolean) available, (AdmobNativeAd) request));
    }

    public static o_2 requestNative(TripleHolder holder) {
        return ((AdmobNativeAd) holder.getSecond()).loadNativeView((Context) holder.getFirst(), (String) holder.getThird());
    }

    public static TripleHolder attachRequest(AdmobNativeAd request, TripleHolder holder) {
        return holder.setSecond(request);
    }

    public static TripleHolder attachVideoRequest(AdmobNativeAd request, TripleHolder holder) {
        return holder.setSecond(request);
    }

    /**
     * With cache true the lookup uses feature as the id. Otherwise it uses the empty id, as
     * fetchAdForContext does. The ad found then loads a video view.
     */
    public static l fetchAdIf(Context context, final String feature, boolean cache){
        return fetchFromCache(cache ? feature : "")
                .G1(l.v0(new TripleHolder(context, null, feature)),
                        (ad, holder) -> attachVideoRequest((AdmobNativeAd) ad, (TripleHolder) holder))
                .g0(holder -> fetchNativeAd((TripleHolder) holder));
    }

    public static List<m_2> getWaiters(){
        return waiters;
    }

    public static List<AdmobNativeAd> getAds(){
        return ads;
    }

    public static o_2 fetchNativeAd(TripleHolder holder) {
        return ((AdmobNativeAd) holder.getSecond()).loadVideoView((Context) holder.getFirst(), (String) holder.getThird());
    }
}
