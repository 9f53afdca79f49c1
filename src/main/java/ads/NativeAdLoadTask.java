/*
 * Runs the load behind one Observable.create subscription and shares its outcome with every
 * emitter waiting in NativeAdLoader's pending list. Each subscribe call queues its emitter, and
 * only the call that finds one entry in the list builds an AdmobNativeAd and loads it. On success
 * the ad joins NativeAdLoader's loaded list before each waiting emitter gets true and completes.
 * On failure the emitters that are still live get the error. The pending list is cleared when the
 * chain ends either way, so the next subscription starts a fresh load.
 */
package ads;

import android.content.Context;

import account.BoundFunction;
import account.ContextArgTask;
import account.TripleHolder;

import java.util.List;

import io.reactivex.rxjava3.core.Emitter;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableSource;

public class NativeAdLoadTask extends ContextArgTask {

    /**
     * The base class holds the three values that subscribe reads back through getContext, getFirst
     * and getSecond.
     */
    public NativeAdLoadTask(Context ctx, String googleId, String placement) {
        super(ctx, googleId, placement);
    }

    @Override
    public void subscribe(ObservableEmitter emitter) {
        // The emitter is queued before the size check, so the first caller sees a size of exactly
        // one.
        NativeAdLoader.getPendingCallbacks().add(emitter);
        // Only the first waiting subscriber starts a load; the others are served by its result.
        if (NativeAdLoader.getPendingCallbacks().size() > 1) {
            return;
        }
        AdmobNativeAd nativeAd = new AdmobNativeAd(AdLoader2.requireGoogleId("nativeBidding", (String) getFirst()), (String) getSecond(), 3);
        // Zipping with one-item sources keeps only the first success value and turns it into the
        // ad. The ad is cached before any emitter is signalled, so a subscriber reacting to true
        // can find it through NativeAdLoader.loadFromCache.
        nativeAd.loadAdmobAd(getContext())
                .zipWith(Observable.just(nativeAd),
                        (success, ad) -> ad)
                .doOnNext(ad -> NativeAdLoader.getLoadedAds().add(ad))
                .zipWith(Observable.just(NativeAdLoader.getPendingCallbacks()),
                        (ad, callbacks) -> callbacks)
                .flatMap(list -> Observable.fromIterable((Iterable) list))
                .doOnNext(callback -> ((ObservableEmitter) callback).onNext(true))
                .doOnNext(callback -> ((Emitter) callback).onComplete())
                .map(callback -> true)
                .onErrorResumeNext(new BoundFunction(NativeAdLoader.getPendingCallbacks()) {
                    @Override
                    public ObservableSource apply(Object o) {
                        // The error is paired with each waiting emitter. Those for which
                        // isDisposed() returns true are skipped.
                        return Observable.just(o)
                                .repeat(((List) getValue()).size())
                                .zipWith(Observable.fromIterable((Iterable) getValue()),
                                        (error, callback) -> new TripleHolder(callback, error))
                                .filter(triple -> !((ObservableEmitter) ((TripleHolder) triple).getFirst()).isDisposed())
                                .doOnNext(triple ->
                                        ((ObservableEmitter) ((TripleHolder) triple).getFirst()).onError((Throwable) ((TripleHolder) triple).getSecond()))
                                .map(triple -> true);
                    }
                })
                .doFinally(() -> NativeAdLoader.getPendingCallbacks().clear())
                .subscribe();
    }

}
