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

/**
 * All subscribers that arrive while a load is running share that one load through
 * NativeBiddingLoader's lists.
 */
public class NativeBiddingTask extends ContextArgTask {

    public NativeBiddingTask(Context ctx, String googleId, String placement) {
        super(ctx, googleId, placement);
    }

    @Override
    public void a(ObservableEmitter emitter) {
        // The emitter is added before the size check, so a size of one means this caller is the
        // first and no load is running.
        NativeBiddingLoader.getPendingCallbacks().add(emitter);
        // Only the first waiting subscriber starts a load; the others are served by its result.
        if (NativeBiddingLoader.getPendingCallbacks().size() > 1) {
            return;
        }
        AdmobNativeAd nativeAd = new AdmobNativeAd(AdLoader2.requireGoogleId("nativeBidding", (String) getFirst()), (String) getSecond(), 1);
        // The ad joins loadedAds before the waiting emitters get true and completion, so cache
        // lookups they make then can find it. The pending list is cleared in the last step.
        nativeAd.loadAdmobAd(getContext())
                .G1(Observable.v0(nativeAd),
                        (success, ad) -> ad)
                .T(ad -> NativeBiddingLoader.getLoadedAds().add(ad))
                .G1(Observable.v0(NativeBiddingLoader.getPendingCallbacks()),
                        (ad, callbacks) -> callbacks)
                .g0(list -> Observable.p0((Iterable) list))
                .T(callback -> ((ObservableEmitter) callback).b(true))
                .T(callback -> ((Emitter) callback).onComplete())
                .y0(callback -> true)
                .K0(new BoundFunction(NativeBiddingLoader.getPendingCallbacks()) {
                    @Override
                    public ObservableSource apply(Object o) {
                        // On error the error is paired with every waiting emitter. Those for which
                        // c() returns true are skipped.
                        return Observable.v0(o)
                                .P0(((List) getValue()).size())
                                .G1(Observable.p0((Iterable) getValue()),
                                        (error, callback) -> new TripleHolder(callback, error))
                                .c0(triple -> !((ObservableEmitter) ((TripleHolder) triple).getFirst()).c())
                                .T(triple ->
                                        ((ObservableEmitter) ((TripleHolder) triple).getFirst()).onError((Throwable) ((TripleHolder) triple).getSecond()))
                                .y0(triple -> true);
                    }
                })
                .N(() -> NativeBiddingLoader.getPendingCallbacks().clear())
                .f1();
    }

}
