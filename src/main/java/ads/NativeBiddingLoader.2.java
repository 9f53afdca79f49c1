package ads;

import android.content.Context;

import account.ContextArgTask;
import account.KeyValuePair;
import account.TripleHolder;

import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableSource;

/**
 * One bidding request. Every emitter is registered in the shared listener list, so all callers
 * that overlap get the same outcome.
 */
public class NativeBiddingLoader extends ContextArgTask<Boolean> {

    public NativeBiddingLoader(Context targetContext, String bidPayload, String adId) {
        super(targetContext, bidPayload, adId);
    }

    @Override
    public void a(ObservableEmitter<Boolean> emitter) {
        NativeAdLoader4.getListeners().add(emitter);

        // A size above one means an earlier caller already started the load. This emitter only
        // waits in the list, and the list is cleared at the end of the chain below.
        if(!(NativeAdLoader4.getListeners().size() > 1)) {
            CaptureListener listener = new CaptureListener(AdLoader2.requireGoogleId("nativeBidding", getFirst()), getSecond(), 1);

            listener.loadAdmobAd(getContext())
                    .G1(Observable.v0(listener), (flag, capturedListener) -> capturedListener)
                    .T(NativeAdLoader4.getCachedAds()::add)
                    .G1(Observable.v0(NativeAdLoader4.getListeners()), (capturedListener, registeredListeners) -> registeredListeners)
                    .g0(Observable::p0)
                    .T(item -> {
                        item.b(true);
                    })
                    .T(ObservableEmitter::onComplete)
                    .y0(item -> true)
                    .K0(new KeyValuePair<List<ObservableEmitter<Boolean>>>(NativeAdLoader4.getListeners()) {
                        @Override
                        public ObservableSource apply(Throwable throwable) {
                            // The one error is paired with each registered emitter, so that every
                            // waiting caller can receive onError.
                            return Observable.v0(throwable).P0(getFirst().size())
                                    .G1(Observable.p0(getFirst()), (left, item) -> {
                                        return new TripleHolder<>(item, left);
                                    })
                                    .c0(item -> !item.getFirst().c())
                                    .T(item -> item.getFirst().onError(item.getSecond()))
                                    .y0(it -> true);
                        }
                    })
                    .N(NativeAdLoader4.getListeners()::clear)
                    .f1();
        }
    }
}
