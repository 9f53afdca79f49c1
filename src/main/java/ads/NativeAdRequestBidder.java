/*
 * Coordinates a single native ad load for all subscribers that arrive while one is pending, using
 * NativeAdRequestManager's static lists. subscribe adds each emitter to the manager's waiting
 * list, and only the first one creates an AdmobNativeAd and starts loading. A successful load adds
 * the ad to the manager's cache and sends TRUE and completion to every waiting emitter. A failure
 * is forwarded to the emitters that are not disposed. The list is cleared once the pipeline ends,
 * so a later subscriber triggers another load.
 */
package ads;

import android.content.Context;

import account.ContextArgTask;
import account.GroupTriple;
import account.KeyValuePair;

import java.util.List;

import io.reactivex.rxjava3.core.Emitter;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;

/**
 * subscribe reads getFirst(), getSecond() and getContext() from the base class to build the
 * request.
 */
public class NativeAdRequestBidder extends ContextArgTask {
    public NativeAdRequestBidder(Context context, String placement, String trackId) {
        super(context, placement, trackId);
    }

    @Override
    public void subscribe(ObservableEmitter e) {
        // Only the first waiting subscriber starts a load; the others get its result.
        NativeAdRequestManager.getWaitingCallbacks().add(e);
        // If subscribers X and Y arrive back to back, X sees size 1 and loads, while Y sees size 2
        // and returns here. Y remains in the list until X's pipeline sends it a result.
        if (NativeAdRequestManager.getWaitingCallbacks().size() > 1) return;

        AdmobNativeAd request = new AdmobNativeAd(AdLoader2.requireGoogleId("nativeBidding", (String) getFirst()), (String) getSecond(), 1);
        // Because each zip partner is a single-item just(), only loadAdmobAd's first item is used.
        // doFinally empties the list on success or error, so the next subscriber again sees size 1
        // and loads.
        request.loadAdmobAd(getContext()).zipWith(Observable.just(request),
                (loaded, adNativeAd) -> selectSource((Boolean) loaded, (AdmobNativeAd) adNativeAd))
                .doOnNext(ad -> NativeAdRequestManager.getCachedAds().add((AdmobNativeAd) ad))
                .zipWith(Observable.just(NativeAdRequestManager.getWaitingCallbacks()), (ad, emitters) -> keepList((AdmobNativeAd) ad, (List) emitters))
                .flatMap(emitters -> Observable.fromIterable((Iterable) emitters)).doOnNext(x -> ((ObservableEmitter) x).onNext(Boolean.TRUE)).doOnNext(x -> ((Emitter) x).onComplete())
                .map(value -> isActive((ObservableEmitter) value))
                .onErrorResumeNext(new KeyValuePair(NativeAdRequestManager.getWaitingCallbacks()) {
                    @Override
                    public Object apply(Object t) {
                        // Every waiting subscriber is paired with the error. Only those whose
                        // isDisposed() returns false get onError.
                        return Observable.just(t).repeat(((List) getFirst()).size())
                                .zipWith(Observable.fromIterable((Iterable) getFirst()), (error, emitter) -> pairEmitterError((Throwable) error, (ObservableEmitter) emitter))
                                .filter(pair -> isOpen((GroupTriple) pair)).doOnNext(pair -> emitError((GroupTriple) pair))
                                .map(pair -> returnTrue((GroupTriple) pair));
                    }
                }).doFinally(NativeAdRequestManager.getWaitingCallbacks()::clear).subscribe();
    }

    public static Boolean returnTrue(GroupTriple value) {
        return Boolean.TRUE;
    }

    public static void emitError(GroupTriple errorHandler) {
        ((ObservableEmitter) errorHandler.getFirst()).onError((Throwable) errorHandler.getSecond());
    }

    public static Boolean isActive(ObservableEmitter value) {
        return Boolean.TRUE;
    }

    public static boolean isOpen(GroupTriple emitter) {
        return !((ObservableEmitter) emitter.getFirst()).isDisposed();
    }

    /**
     * The pair holds the emitter first and the error second, which is the order isOpen and
     * emitError expect.
     */
    public static GroupTriple pairEmitterError(Throwable t, ObservableEmitter e) {
        return new GroupTriple(e, t);
    }

    /**
     * The ad is dropped here because the doOnNext above has already cached it.
     */
    public static List keepList(AdmobNativeAd nativeAd, List emitters) {
        return emitters;
    }

    /**
     * The loaded flag is ignored, so the request object is cached whatever Boolean loadAdmobAd
     * emits.
     */
    public static AdmobNativeAd selectSource(Boolean error, AdmobNativeAd adNativeAd) {
        return adNativeAd;
    }
}
