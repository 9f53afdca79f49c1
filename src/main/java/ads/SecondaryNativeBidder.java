/*
 * Shares one native ad load among subscribers of SecondaryNativeAdLoader's bidding path. Only the
 * subscribe call that finds the waiter list empty starts a load; others wait in the list. When the
 * load emits, the ad joins SecondaryNativeAdLoader's cache and the waiter list is copied and
 * emptied. Every copied waiter then receives true and completion. If the load fails, every copied
 * waiter that is not disposed receives the error.
 */
package ads;

import android.content.Context;

import account.ContextArgTask;
import account.KeyValuePair;
import account.TripleHolder;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Emitter;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableSource;

public class SecondaryNativeBidder extends ContextArgTask {

    public SecondaryNativeBidder(Context context, String feature, String adUnitId) {
        super(context, feature, adUnitId);
    }

    @Override
    public void subscribe(ObservableEmitter emitter){
        // Adding before the size check puts late joiners in the list that is read when the load
        // ends.
        SecondaryNativeAdLoader.getWaiters().add(emitter);
        if (SecondaryNativeAdLoader.getWaiters().size() > 1){
            // already started
            return;
        }
        // new bidding started
        AdmobNativeAd ad = new AdmobNativeAd(AdLoader2.buildTrack("nativeBidding", (String) getFirst()), (String) getSecond(), 1);
        // The loaded flag is ignored, so any emission caches the ad. It is cached before waiters
        // hear true, so they find it when they look it up.
        ad.loadAdmobAd(getContext())
                .zipWith(Observable.just(ad), (loaded, request) -> returnRequest((Boolean) loaded, (AdmobNativeAd) request))
                .doOnNext(request -> SecondaryNativeAdLoader.getAds().add((AdmobNativeAd) request))
                .zipWith(Observable.just(SecondaryNativeAdLoader.getWaiters()), (request, list) -> returnList((AdmobNativeAd) request, (List) list))
                .flatMap(list -> Observable.fromIterable((Iterable) list))
                .doOnNext(waiter -> completeWith((ObservableEmitter) waiter))
                .doOnNext(waiter -> ((Emitter) waiter).onComplete())
                .map(waiter -> alwaysTrueFor((ObservableEmitter) waiter))
                .onErrorResumeNext(new KeyValuePair(SecondaryNativeAdLoader.getWaiters()) {
                    @Override
                    public Object apply(Object o) {
                        return failWaiters((Throwable) o);
                    }

                    public ObservableSource failWaiters(Throwable error) {
                        // Clearing lets the next subscribe start over. repeat(size) gives zip one
                        // error per waiter, and disposed waiters are skipped.
                        List waiters = returnList(null, (List) getFirst());
                        return Observable.just(error)
                                .repeat(waiters.size())
                                .zipWith(Observable.fromIterable(waiters),
                                        (thrown, waiter) -> pairWaiterWithError(thrown, (ObservableEmitter) waiter))
                                .filter(holder -> isActive((TripleHolder) holder))
                                .doOnNext(holder -> notifyError((TripleHolder) holder))
                                .map(holder -> alwaysTrueForError((TripleHolder) holder));
                    }
                    public static TripleHolder pairWaiterWithError(Throwable error, ObservableEmitter waiter) {
                        return new TripleHolder(waiter, error);
                    }
                    public static boolean isActive(TripleHolder holder) {
                        return !((ObservableEmitter) holder.getFirst()).isDisposed();
                    }
                    public static void notifyError(TripleHolder holder) {
                        ((ObservableEmitter) holder.getFirst()).onError((Throwable) holder.getSecond());
                    }
                    public static Boolean alwaysTrueForError(TripleHolder holder) {
                        return true;
                    }
                })
                .subscribe();
    }

    public static Boolean alwaysTrueFor(ObservableEmitter o) {
        return true;
    }

    public static void completeWith(ObservableEmitter emitter) {
        emitter.onNext(true);
    }

    public static AdmobNativeAd returnRequest(Boolean ignore, AdmobNativeAd request){
        return request;
    }

    /**
     * Given [w1, w2], returns a new [w1, w2] and leaves the passed list empty.
     */
    public static List returnList(AdmobNativeAd ignore, List list){
        List snapshot = new ArrayList(list);
        list.clear();
        return snapshot;
    }
}
