/*
 * Keeps a shared cache of native ads and offers Rx streams that find a cached ad for a track, show
 * it, release it, or run one bidding load to fill the cache. findAd is the lookup that the other
 * methods build on. load checks the cache with an empty track and creates a BiddingTask only when
 * nothing is available. BiddingTask registers each subscriber in the shared listener list and runs
 * one load for all of them, then reports to every listener and clears the list.
 */
package ads;

import android.content.Context;
import android.text.TextUtils;

import account.ContextArgTask;
import account.KeyValuePair;
import account.Pair;
import account.TripleHolder;
import app.errors.ErrorCodeException;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableSource;

public abstract class NativeAdLoader4 extends AdLoader2 {

    /**
     * Both lists are static and shared by every caller. BiddingTask adds to them and
     * clears them, and reloadAd removes from cachedAds.
     */
    public static final List<AdmobNativeAd> cachedAds = new ArrayList<>();
    public static final List<ObservableEmitter<Boolean>> listeners = new ArrayList<>();

    public static Observable<AdmobNativeAd> findAd(String item) {

        // Each cached ad is paired with the track and kept only if its checkAvailable stream emits
        // true, and firstOrError takes the first such ad. Because flatMap merges, this follows
        // list order only when the checks emit synchronously. The repeat count is the list size
        // when findAd is called, while the list itself is read on subscription, and zip stops at
        // the shorter of the two. An empty cache ends in an error, which is replaced by the
        // ErrorCodeException below like any other upstream error.
        return Observable.fromIterable(cachedAds)
                .zipWith(Observable.just(item).repeat(cachedAds.size()), (left, right) -> new TripleHolder<>(left, right))
                .flatMap((pair) -> checkAd(pair.getFirst(), pair.getSecond()))
                .firstOrError()
                .toObservable()
                .onErrorResumeNext(new KeyValuePair(item) {
                    @Override
                    public ObservableSource apply(Object throwable) {
                        return Observable.error(new ErrorCodeException("can't get native ad with this track(" + getFirst() + ")"));
                    }
                });
    }

    private static ObservableSource<AdmobNativeAd> checkAd(AdmobNativeAd ad, String track) {

        // filter drops false results, so an unavailable ad gives an empty stream rather than an
        // error, and zip emits the ad at most once.
        return ad.checkAvailable(track)
                .filter(it -> it)
                .zipWith(Observable.just(ad), (left, right) -> right);
    }

    public static List<ObservableEmitter<Boolean>> getListeners() {
        return listeners;
    }

    public static List<AdmobNativeAd> getCachedAds() {
        return cachedAds;
    }

    public static Observable loadAd(Context context, String first) {
        // The empty track picks any ad whose check accepts it. The ad goes into the holder's
        // middle slot, and its native view is built with the given context and string.
        return findAd("")
                .zipWith(Observable.just(new TripleHolder<Context, AdmobNativeAd, String>(context, null, first)), (left, right) -> {
                    return right.setSecond(left);
                })
                .flatMap(pair -> pair.getSecond().loadNativeView(pair.getFirst(), pair.getThird()));
    }

    public static Observable loadExpandedAd(Context context, String item, boolean enabled) {
        // With enabled false the lookup uses an empty track, as loadAd does, but the video view is
        // still built with item.
        return findAd(enabled ? item : "")
                .zipWith(Observable.just(new TripleHolder<Context, AdmobNativeAd, String>(context, null, item)), (left, right) -> right.setSecond(left))
                .flatMap(NativeAdLoader4::loadAd);
    }

    private static ObservableSource loadAd(TripleHolder<Context, AdmobNativeAd, String> holder) {
        return holder.getSecond().loadVideoView(holder.getFirst(), holder.getThird());
    }

    public static Observable<Boolean> hasCachedAd(String item) {
        // Any failure of findAd, including an empty cache, becomes false, so this stream does not
        // end in an error.
        return findAd(item).map(it -> true).onErrorReturnItem(false);
    }

    public static Observable fetchNativeAd(String first) {
        // A failed lookup and any error from releasing both become false. Otherwise the result is
        // the flag from reloadAd.
        return findAd(first)
                .zipWith(Observable.just(first), (left, right) -> new TripleHolder<>(left, right))
                .flatMap(NativeAdLoader4::reloadAd)
                .onErrorReturnItem(false);
    }

    private static ObservableSource<Boolean> reloadAd(TripleHolder<AdmobNativeAd, String, ?> holder) {
        // The ad leaves the shared cache only when releaseIfReady emits true, so an ad that is not
        // released stays available to later lookups. The flag is passed on unchanged.
        return holder.getFirst().releaseIfReady(holder.getSecond())
                .zipWith(Observable.just(holder.getFirst()), (flag, listener) -> new TripleHolder<>(listener, flag))
                .doOnNext((item) -> {
                    if(item.getSecond()) {
                        cachedAds.remove(item.getFirst());
                    }
                })
                .map(item -> item.getSecond());
    }

    public static Observable<Boolean> load(Context context, String first, String second) {
        // Only the application context travels on, so the BiddingTask holds it rather than the
        // caller's context. hasCachedAd("") supplies the boolean that bidIfNeeded checks.
        return Observable.just(new Pair<>(context.getApplicationContext(), new Pair<>(first, second)))
                .zipWith(hasCachedAd(""), (left, right) -> new Pair<>(new Pair<>(left.getFirst(), right), left.getSecond()))
                .flatMap(NativeAdLoader4::bidIfNeeded);
    }

    private static ObservableSource bidIfNeeded(Pair<Pair<Context, Boolean>, Pair<String, String>> info) {
        // If hasCachedAd("") reported true, this returns true at once and starts no bidding task.
        if(info.getFirst().getSecond()) {
            return Observable.just(true);
        }

        // This is reached only when nothing is cached, so an empty placement id still succeeds
        // while an ad is available.
        if(TextUtils.isEmpty(info.getSecond().getFirst())) {
            return Observable.error(new ErrorCodeException("empty placement id"));
        }

        return Observable.just(info)
                .flatMap(NativeAdLoader4::createBiddingTask);
    }

    private static ObservableSource createBiddingTask(Pair<Pair<Context, Boolean>, Pair<String, String>> pair) {
        // The context, the placement id and the second string are passed on in the order in which
        // load received them.
        return Observable.create(new BiddingTask(pair.getFirst().getFirst(), pair.getSecond().getFirst(), pair.getSecond().getSecond()));
    }

    /*
     * recycle is the name that AdManager, the tab screens and the splash screen release every
     * native ad tier by; the web page's bridge calls the member it forwards to.
     */
    public static Observable<Boolean> recycle(String trackFrom) {
        // Errors do not surface here, because fetchNativeAd already turns them into false.
        return fetchNativeAd(trackFrom);
    }

    public static class BiddingTask extends ContextArgTask {

        public BiddingTask(Context targetContext, String bidPayload, String adId) {
            super(targetContext, bidPayload, adId);
        }

        @Override
        public void subscribe(ObservableEmitter emitter) {
            NativeAdLoader4.getListeners().add(emitter);

            // Only the subscriber that finds itself alone in the list starts a load, and later
            // ones wait for it to report. doFinally empties the list after success or failure, so
            // the next subscription starts a fresh load.
            if(!(NativeAdLoader4.getListeners().size() > 1)) {
                AdmobNativeAd listener = new AdmobNativeAd(AdLoader2.requireGoogleId("nativeBidding", (String) getFirst()), (String) getSecond(), 1);

                // On success the new ad joins the cache before anyone is notified. The same list
                // object is then walked, so emitters added while the load ran also get true
                // followed by completion.
                listener.loadAdmobAd(getContext())
                        .zipWith(Observable.just(listener), (flag, capturedListener) -> capturedListener)
                        .doOnNext(capturedListener -> NativeAdLoader4.getCachedAds().add((AdmobNativeAd) capturedListener))
                        .zipWith(Observable.just(NativeAdLoader4.getListeners()), (capturedListener, registeredListeners) -> registeredListeners)
                        .flatMap(registeredListeners -> Observable.fromIterable((List<ObservableEmitter<Boolean>>) registeredListeners))
                        .doOnNext(item -> {
                            ((ObservableEmitter<Boolean>) item).onNext(true);
                        })
                        .doOnNext(item -> ((ObservableEmitter<Boolean>) item).onComplete())
                        .map(item -> true)
                        .onErrorResumeNext(new KeyValuePair(NativeAdLoader4.getListeners()) {
                            @Override
                            public ObservableSource apply(Object throwable) {
                                List<ObservableEmitter<Boolean>> listeners = (List<ObservableEmitter<Boolean>>) getFirst();
                                // The same error is sent to each listener that is still
                                // subscribed, and disposed ones are skipped.
                                return Observable.just((Throwable) throwable).repeat(listeners.size())
                                        .zipWith(Observable.fromIterable(listeners), (left, item) -> {
                                            return new TripleHolder<>(item, left);
                                        })
                                        .filter(item -> !item.getFirst().isDisposed())
                                        .doOnNext(item -> item.getFirst().onError(item.getSecond()))
                                        .map(it -> true);
                            }
                        })
                        .doFinally(NativeAdLoader4.getListeners()::clear)
                        .subscribe();
            }
        }
    }
}
