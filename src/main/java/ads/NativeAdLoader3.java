/*
 * Serves native ads from a shared static cache and, when that cache is empty, runs one bidding
 * load that every concurrent caller waits on. load checks the cache first, then subscribes a
 * BiddingTask. That task registers its emitter in pending, builds and loads one AdmobNativeAd,
 * adds it to cache, and completes every pending emitter with true, or passes the error to each one
 * still subscribed. loadNative and loadExpandedAd pick a cached ad through takeFromCache and ask
 * it for a view. takeCachedAd and recycle release an ad and drop it from cache.
 */
package ads;

import android.content.Context;
import android.text.TextUtils;

import account.ContextArgTask;
import account.Pair;
import account.TripleHolder;
import app.errors.ErrorCodeException;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Emitter;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableSource;

/**
 * Shared static state for native ads: cache holds loaded AdmobNativeAd ads and pending holds the
 * emitters of the bidding load in flight. Every caller sees the same two lists.
 */
public abstract class NativeAdLoader3 extends AdLoader2 {

    /**
     * Filled and emptied only by BiddingTask. While it is non-empty, a new request joins the
     * existing load instead of starting another.
     */
    public static final List pending = new ArrayList();
    /**
     * Ads enter here from BiddingTask and leave only through removeFromCache, after
     * destroyNativeAd has reported true.
     */
    public static final List cache = new ArrayList();
    /**
     * Emits true when takeFromCache finds an ad for mediaFlag and false when it fails, so callers
     * never see the error.
     */
    public static Observable hasCachedAd(String mediaFlag) {
        return takeFromCache(mediaFlag)
                .map(capture -> alwaysTrue((AdmobNativeAd) capture))
                .onErrorReturnItem(false);
    }

    /**
     * Calls loadNativeView on the chosen ad with the caller's context and placementId, which sit
     * first and third in the TripleHolder once attachCaptureA fills the second slot. With no
     * usable ad, the ErrorCodeException from takeFromCache reaches the subscriber.
     */
    public static Observable loadNative(Context context, String placementId) {
        // 直接获取缓存
        return NativeAdLoader3.takeFromCache("")
                .zipWith(Observable.just(new TripleHolder(context, null, placementId)), (capture, triple) -> attachCaptureA((AdmobNativeAd) capture, (TripleHolder) triple))
                .flatMap(triple -> loadNativeViewTask((TripleHolder) triple));

    }

    /**
     * Same flow as loadNative, but it ends in loadVideoView.
     */
    public static Observable loadExpandedAd(Context context, String placementId, boolean shouldMatchPlacement) {
        // With shouldMatchPlacement false, the cache is searched with an empty flag instead of the
        // placement id.
        String matchFlag = shouldMatchPlacement ? placementId : "";
        return takeFromCache(matchFlag)
                .zipWith(Observable.just(new TripleHolder(context, null, placementId)), (capture, triple) -> attachCaptureB((AdmobNativeAd) capture, (TripleHolder) triple))
                .flatMap(triple -> fetchAdmobAd((TripleHolder) triple));
    }

    /**
     * Asks each cached ad, through fetchCachedAd, whether it is available for mediaFlag and emits
     * the first ad that answers true. An empty cache or no match makes firstOrError fail, and that
     * failure is replaced by an ErrorCodeException naming the flag.
     */
    public static Observable takeFromCache(String mediaFlag) {
        List items = cache;
        // Repeating the flag items.size() times gives one pair per cached ad; for example, three
        // ads yield three (ad, flag) holders.
        return Observable.fromIterable(items)
                .zipWith(Observable.just(mediaFlag).repeat(items.size()), (ad, mediaFlag1) -> new TripleHolder(ad, mediaFlag1))
                .flatMap(triple -> fetchCachedAd((TripleHolder) triple))
                // first emitted value is the first available ad
                .firstOrError()
                .toObservable()
                .onErrorResumeNext(err -> Observable.error(new ErrorCodeException("can't get native ad with this track(" + mediaFlag + ")")));
    }

    /**
     * Yields the ad only when checkAvailable emits true. The zip emits at most once because its
     * just side has a single item.
     */
    private static ObservableSource fetchCachedAd(TripleHolder triple) {
        return ((AdmobNativeAd) triple.getFirst()).checkAvailable((String) triple.getSecond())
                .filter(matchPlacement -> unboxBoolean(matchPlacement))
                .zipWith(Observable.just((AdmobNativeAd) triple.getFirst()), (matchPlacement, capture) -> selectCapture(matchPlacement, capture));
    }

    /**
     * Emits true at once when any ad is cached; otherwise it rejects an empty placement id or
     * starts a BiddingTask with the application context.
     */
    public static Observable<Boolean> load(Context context, String placementId, String mediaFlag) {
        return Observable.just(new Pair(context.getApplicationContext(), new Pair(placementId, mediaFlag)))
                .zipWith(hasCachedAd(""), (contextMedia, cached) -> nestPair(contextMedia, (Boolean) cached))
                .flatMap(contextAndPlacement -> checkPlacementAndLoad((Pair) contextAndPlacement));
    }

    /**
     * Releases the first ad matching mediaFlag and emits whether releaseIfReady succeeded; a
     * missing ad or any error becomes false.
     */
    public static Observable takeCachedAd(String mediaFlag) {
        return takeFromCache(mediaFlag)
                .zipWith(Observable.just(mediaFlag), (capture, flag) -> new TripleHolder(capture, flag))
                .flatMap(triple -> discardCached((TripleHolder) triple))
                .onErrorReturnItem(false);
    }

    /**
     * Turns (context, (placement, flag)) plus cached into ((context, cached), (placement, flag)),
     * the shape checkPlacementAndLoad reads.
     */
    private static Pair nestPair(Pair contextMedia, Boolean cached) {
        return new Pair(new Pair(contextMedia.getFirst(), cached), contextMedia.getSecond());
    }

    private static ObservableSource checkPlacementAndLoad(Pair contextAndPlacement) {
        // A cached ad short-circuits before the placement id is checked, so an empty id still
        // yields true when the cache holds a usable ad.
        if ((Boolean) ((Pair) contextAndPlacement.getFirst()).getSecond()) {
            return Observable.just(true);
        }
        if (TextUtils.isEmpty((CharSequence) ((Pair) contextAndPlacement.getSecond()).getFirst())) {
            return Observable.error(new ErrorCodeException("empty placement id"));
        }
        return Observable.just(contextAndPlacement)
                .flatMap(NativeAdLoader3::createAdTask);
    }

    /**
     * Pairs the release result with the ad so removeFromCache can find it, then emits only the
     * Boolean.
     */
    private static ObservableSource discardCached(TripleHolder triple) {
        return ((AdmobNativeAd) triple.getFirst()).releaseIfReady((String) triple.getSecond())
                .zipWith(Observable.just((AdmobNativeAd) triple.getFirst()), (released, capture) -> new TripleHolder(capture, released))
                .doOnNext(result -> removeFromCache(result))
                .map(result -> result.getSecond());
    }

    private static void removeFromCache(TripleHolder triple) {
        // A false release leaves the ad in cache for a later call.
        if ((Boolean) triple.getSecond()) {
            cache.remove(triple.getFirst());
        }
    }

    /**
     * Each subscription to the returned source runs BiddingTask.subscribe once with its own
     * emitter.
     */
    private static ObservableSource createAdTask(Pair contextAndPlacement) {
        // The argument order matches BiddingTask(context, facilityId, from).
        return Observable.create(
                new BiddingTask(
                        (Context) ((Pair) contextAndPlacement.getFirst()).getFirst(), // context
                        (String) ((Pair) contextAndPlacement.getSecond()).getFirst(), // placement id
                        (String) ((Pair) contextAndPlacement.getSecond()).getSecond() // from
                )
        );
    }

    private static boolean unboxBoolean(Boolean b) {
        return b;
    }

    /**
     * After the filter the Boolean can only be true, so only the ad is kept.
     */
    private static AdmobNativeAd selectCapture(Boolean matchPlacement, AdmobNativeAd capture) {
        return capture;
    }

    private static TripleHolder attachCaptureA(AdmobNativeAd capture, TripleHolder tripleHolder) {
        return tripleHolder.setSecond(capture);
    }

    private static ObservableSource loadNativeViewTask(TripleHolder triple) {
        return ((AdmobNativeAd) triple
                .getSecond())
                .loadNativeView((Context) triple.getFirst(), (String) triple.getThird());
    }

    private static TripleHolder attachCaptureB(AdmobNativeAd capture, TripleHolder holder) {
        return holder.setSecond(capture);
    }

    private static ObservableSource fetchAdmobAd(TripleHolder triple) {
        return ((AdmobNativeAd) triple
                .getSecond())
                .loadVideoView((Context) triple.getFirst(), (String) triple.getThird());
    }

    private static boolean alwaysTrue(AdmobNativeAd Observable) {
        return true;
    }

    /**
     * Returns the live list, so BiddingTask adds to and clears the same static list that load
     * relies on.
     */
    public static List getPending() {
        return pending;
    }

    public static List getCache() {
        return cache;
    }

    /*
     * recycle is the name that AdManager, the tab screens and the splash screen release every
     * native ad tier by; the web page's bridge calls the member it forwards to.
     */
    public static Observable<Boolean> recycle(String trackFrom) {
        // Behaves exactly like takeCachedAd, including turning failures into false.
        return takeCachedAd(trackFrom);
    }

    /**
     * Serves as the source for Observable.create and merges requests that arrive while a load is
     * running into that one load.
     */
    public static class BiddingTask extends ContextArgTask {
    
        public BiddingTask(Context context, String facilityId, String from) {
            super(context, facilityId, from);
        }

        /**
         * On failure, the throwable is repeated once per pending emitter and zipped with them; for
         * two waiting emitters, a disposed one is skipped and the other gets onError. doFinally
         * empties pending after success or error, so the next request starts a new load.
         */
        @Override
        public void subscribe(ObservableEmitter emitter) {
            List pending = NativeAdLoader3.getPending();
            pending.add(emitter);
            // Only the first emitter starts a load. For example, three requests during one load leave
            // pending at size 3 but build a single AdmobNativeAd.
            if (pending.size() > 1) {
                // merge request
                return;
            }
            // The ad unit id comes from requireGoogleId with the nativeBidding key and the task's
            // first argument; the task's second argument is passed along unchanged.
            AdmobNativeAd capture = new AdmobNativeAd(
                    AdLoader2.requireGoogleId("nativeBidding", (String) getFirst()),
                    (String) getSecond(),
                    2
            );
            // Only the first item from loadAdmobAd is used, because zipping with a single-item
            // just stops after one pair. Its Boolean is dropped, so the ad goes into cache
            // whenever that item arrives. Every emitter in pending at that moment, the joined ones
            // included, then receives true and onComplete.
            capture
                    .loadAdmobAd(getContext())
                    .zipWith(Observable.just(capture), (loaded, ad) -> passCapture((Boolean) loaded, (AdmobNativeAd) ad))
                    .doOnNext(x -> NativeAdLoader3.getCache().add(x))
                    .zipWith(Observable.just(NativeAdLoader3.getPending()), (ad, list) -> passList((AdmobNativeAd) ad, (List) list))
                    .flatMap(list -> Observable.fromIterable((Iterable) list))
                    .doOnNext(emitter1 -> ((ObservableEmitter) emitter1).onNext(true))
                    .doOnNext(emitter1 -> ((Emitter) emitter1).onComplete())
                    .map(emitter1 -> alwaysTrueEmitter((ObservableEmitter) emitter1))
                    .onErrorResumeNext(t -> Observable.just(t).repeat(pending.size()).zipWith(Observable.fromIterable(pending), (throwable, waiting) -> errorEmitterPair((Throwable) throwable, (ObservableEmitter) waiting)).filter(g -> !((ObservableEmitter) ((TripleHolder) g).getFirst()).isDisposed()).doOnNext(g -> ((ObservableEmitter) ((TripleHolder) g).getFirst()).onError((Throwable) ((TripleHolder) g).getSecond())).map(g -> true))
                    .doFinally(pending::clear)
                    .subscribe();
        }

        /**
         * Discards the load result; the rest of the chain carries only the ad.
         */
        private static AdmobNativeAd passCapture(Boolean f, AdmobNativeAd captureListener) {
            return captureListener;
        }

        private static List passList(AdmobNativeAd capture, List list) {
            return list;
        }

        /**
         * Puts the emitter first and the error second, the order the error branch reads from the
         * holder.
         */
        private static TripleHolder errorEmitterPair(Throwable throwable, ObservableEmitter emitter) {
            return new TripleHolder(emitter, throwable);
        }

        private static Boolean alwaysTrueEmitter(ObservableEmitter emitter) {
            return true;
        }
    }
}
