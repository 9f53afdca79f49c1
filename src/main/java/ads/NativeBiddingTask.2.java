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
    public void a(ObservableEmitter emitter) {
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
                .G1(Observable.just(capture), (loaded, ad) -> passCapture((Boolean) loaded, (CaptureListener) ad))
                .T(x -> NativeAdLoader3.getCache().add(x))
                .G1(Observable.just(NativeAdLoader3.getPending()), (ad, list) -> passList((CaptureListener) ad, (List) list))
                .g0(list -> Observable.fromIterable((Iterable) list))
                .T(emitter1 -> ((ObservableEmitter) emitter1).onNext(true))
                .T(emitter1 -> ((Emitter) emitter1).onComplete())
                .y0(emitter1 -> alwaysTrueEmitter((ObservableEmitter) emitter1))
                .K0(t -> Observable.v0(t).P0(pending.size()).G1(Observable.fromIterable(pending), (throwable, waiting) -> errorEmitterPair((Throwable) throwable, (ObservableEmitter) waiting)).c0(g -> !((ObservableEmitter) ((TripleHolder) g).getFirst()).isDisposed()).T(g -> ((ObservableEmitter) ((TripleHolder) g).getFirst()).onError((Throwable) ((TripleHolder) g).getSecond())).y0(g -> true))
                .N(pending::clear)
                .f1();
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
