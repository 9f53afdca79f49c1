/*
 * Shares one native ad load among every subscriber that arrives while a load is in flight, using
 * NativeAdRequestManager's static lists. subscribe adds each emitter to the manager's waiting
 * list, and only the first one builds an AdmobNativeAd and loads it. On success the ad goes into
 * the manager's cache, and every waiting emitter gets TRUE followed by completion. On failure the
 * error goes to each waiting emitter that is still undisposed. The list is cleared when that
 * pipeline ends, so a later subscriber starts a new load.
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
 * The base class supplies getFirst(), getSecond() and getContext(), which subscribe reads to build
 * the request.
 */
public class NativeAdBidder extends ContextArgTask {
    public NativeAdBidder(Context context, String placement, String trackId) {
        super(context, placement, trackId);
    }

    @Override
    public void subscribe(ObservableEmitter e) {
        // Only the first waiting subscriber starts a load; the others get its result.
        NativeAdManager.getWaitingCallbacks().add(e);
        // With subscribers A, B and C arriving in turn, A sees size 1 and loads, while B and C see
        // sizes 2 and 3 and return here. They stay in the list until A's pipeline signals them.
        if (NativeAdManager.getWaitingCallbacks().size() > 1) return;

        AdmobNativeAd request = new AdmobNativeAd(AdLoader2.requireGoogleId("nativeBidding", (String) getFirst()), (String) getSecond(), 1);
        // Each zip partner is a single-item just(), so only the first item from loadAdmobAd is
        // used and each zip stage emits once. doFinally clears the list after success or error, so
        // the next subscribe call sees size 1 again.
        request.loadAdmobAd(getContext()).zipWith(Observable.just(request),
                (loaded, adNativeAd) -> selectSource((Boolean) loaded, (AdmobNativeAd) adNativeAd))
                .doOnNext(ad -> NativeAdManager.getCachedAds().add((AdmobNativeAd) ad))
                .zipWith(Observable.just(NativeAdManager.getWaitingCallbacks()), (ad, emitters) -> keepList((AdmobNativeAd) ad, (List) emitters))
                .flatMap(emitters -> Observable.fromIterable((Iterable) emitters)).doOnNext(x -> ((ObservableEmitter) x).onNext(Boolean.TRUE)).doOnNext(x -> ((Emitter) x).onComplete())
                .map(value -> isActive((ObservableEmitter) value))
                .onErrorResumeNext(new KeyValuePair(NativeAdManager.getWaitingCallbacks()) {
                    @Override
                    public Object apply(Object t) {
                        // The error is paired with every waiting subscriber. Subscribers whose
                        // isDisposed() returns true receive no onError.
                        return Observable.just(t).repeat(((List) getFirst()).size())
                                .zipWith(Observable.fromIterable((Iterable) getFirst()), (error, emitter) -> pairEmitterError((Throwable) error, (ObservableEmitter) emitter))
                                .filter(pair -> isOpen((GroupTriple) pair)).doOnNext(pair -> emitError((GroupTriple) pair))
                                .map(pair -> returnTrue((GroupTriple) pair));
                    }
                }).doFinally(NativeAdManager.getWaitingCallbacks()::clear).subscribe();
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
     * The order matters: isOpen and emitError read the emitter as the first element and the error
     * as the second.
     */
    public static GroupTriple pairEmitterError(Throwable t, ObservableEmitter e) {
        return new GroupTriple(e, t);
    }

    /**
     * The ad is discarded here because the preceding doOnNext has already cached it. Only the
     * emitter list continues downstream.
     */
    public static List keepList(AdmobNativeAd nativeAd, List emitters) {
        return emitters;
    }

    /**
     * The loaded Boolean is ignored, so whatever value loadAdmobAd emits, this request object is
     * what gets cached.
     */
    public static AdmobNativeAd selectSource(Boolean error, AdmobNativeAd adNativeAd) {
        return adNativeAd;
    }
}
