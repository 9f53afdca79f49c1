/*
 * Merges overlapping NativeBiddingLoader load requests into a single AdmobNativeAd load, passing 1
 * where NativeAdLoadTask passes 3. Each subscriber's emitter goes into NativeBiddingLoader's
 * pending list. A successful load adds the ad to NativeBiddingLoader's loaded list and sends true
 * followed by completion to every emitter still in the pending list. A failure goes to the
 * emitters that are not disposed. The pending list is emptied when the chain finishes, whether it
 * succeeded or failed, which lets the next subscription start over.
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

public class NativeBiddingTask extends ContextArgTask {

    public NativeBiddingTask(Context ctx, String googleId, String placement) {
        super(ctx, googleId, placement);
    }

    @Override
    public void subscribe(ObservableEmitter emitter) {
        NativeBiddingLoader.getPendingCallbacks().add(emitter);
        // Only the first waiting subscriber starts a load; the others are served by its result.
        if (NativeBiddingLoader.getPendingCallbacks().size() > 1) {
            return;
        }
        // The googleId passes through requireGoogleId under the nativeBidding name. The placement
        // is taken unchanged from the constructor.
        AdmobNativeAd nativeAd = new AdmobNativeAd(AdLoader2.requireGoogleId("nativeBidding", (String) getFirst()), (String) getSecond(), 1);
        // Zipping with Observable.just(nativeAd) keeps only the first success signal and swaps it
        // for the ad. The pending list is zipped in by reference, so emitters that joined during
        // the load are included.
        nativeAd.loadAdmobAd(getContext())
                .zipWith(Observable.just(nativeAd),
                        (success, ad) -> ad)
                .doOnNext(ad -> NativeBiddingLoader.getLoadedAds().add(ad))
                .zipWith(Observable.just(NativeBiddingLoader.getPendingCallbacks()),
                        (ad, callbacks) -> callbacks)
                .flatMap(list -> Observable.fromIterable((Iterable) list))
                .doOnNext(callback -> ((ObservableEmitter) callback).onNext(true))
                .doOnNext(callback -> ((Emitter) callback).onComplete())
                .map(callback -> true)
                .onErrorResumeNext(new BoundFunction(NativeBiddingLoader.getPendingCallbacks()) {
                    @Override
                    public ObservableSource apply(Object o) {
                        // On error the error is paired with every waiting emitter. Those for which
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
                .doFinally(() -> NativeBiddingLoader.getPendingCallbacks().clear())
                .subscribe();
    }

}
