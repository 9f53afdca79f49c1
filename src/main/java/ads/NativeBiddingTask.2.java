package ads;

import android.content.Context;

import account.ApiRequest;
import account.TripleHolder;

import java.util.List;

import io.reactivex.rxjava3.core.Emitter;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;

/**
 * One ad load serves every request that arrives while it runs. Waiting emitters queue in
 * NativeAdLoader3's pending list.
 */
public class NativeBiddingTask extends ApiRequest {
    
    public NativeBiddingTask(Context context, String facilityId, String from) {
        super(context, facilityId, from);
    }

    @Override
    public void subscribe(ObservableEmitter emitter) {
        List pending = NativeAdLoader3.getPending();
        pending.add(emitter);
        // Only the first emitter starts a load. For example, three requests during one load leave
        // pending at size 3 but build a single CaptureListener.
        if (pending.size() > 1) {
            // merge request
            return;
        }
        // A mediationFlag of 2 is nonzero, so getNetworkName reports the mediation adapter at show
        // time.
        CaptureListener capture = new CaptureListener(
                AdLoader2.requireGoogleId("nativeBidding", (String) getFirst()),
                (String) getSecond(),
                2
        );
        // pending must be emptied when this load settles. Otherwise every later request sees a
        // size above 1 and never starts a load.
        capture
                .loadAdmobAd(getContext())
                .zipWith(Observable.just(capture), (loaded, ad) -> passCapture((Boolean) loaded, (CaptureListener) ad))
                .doOnNext(x -> NativeAdLoader3.getCache().add(x))
                .zipWith(Observable.just(NativeAdLoader3.getPending()), (ad, list) -> passList((CaptureListener) ad, (List) list))
                .flatMap(list -> Observable.fromIterable((Iterable) list))
                .doOnNext(emitter1 -> ((ObservableEmitter) emitter1).onNext(true))
                .doOnNext(emitter1 -> ((Emitter) emitter1).onComplete())
                .map(emitter1 -> alwaysTrueEmitter((ObservableEmitter) emitter1))
                .onErrorResumeNext(t -> Observable.just(t).repeat(pending.size()).zipWith(Observable.fromIterable(pending), (throwable, waiting) -> errorEmitterPair((Throwable) throwable, (ObservableEmitter) waiting)).filter(g -> !((ObservableEmitter) ((TripleHolder) g).getFirst()).isDisposed()).doOnNext(g -> ((ObservableEmitter) ((TripleHolder) g).getFirst()).onError((Throwable) ((TripleHolder) g).getSecond())).map(g -> true))
                .doOnComplete(pending::clear)
                .subscribe();
    }

    private static CaptureListener passCapture(Boolean f, CaptureListener captureListener) {
        return captureListener;
    }

    private static List passList(CaptureListener capture, List list) {
        return list;
    }

    private static TripleHolder errorEmitterPair(Throwable throwable, ObservableEmitter emitter) {
        return new TripleHolder(emitter, throwable);
    }

    private static Boolean alwaysTrueEmitter(ObservableEmitter emitter) {
        return true;
    }
}
