package ads;

import android.content.Context;

import account.ContextArgTask;
import account.KeyValuePair;
import account.TripleHolder;

import java.util.List;

import qk.l;
import qk.m_2;
import qk.o_2;

/**
 * One bidding request. Every emitter is registered in the shared listener list, so all callers
 * that overlap get the same outcome.
 */
public class NativeBiddingLoader extends ContextArgTask<Boolean> {

    public NativeBiddingLoader(Context targetContext, String bidPayload, String adId) {
        super(targetContext, bidPayload, adId);
    }

    @Override
    public void a(m_2<Boolean> emitter) {
        NativeAdLoader4.getListeners().add(emitter);

        // A size above one means an earlier caller already started the load. This emitter only
        // waits in the list, and the list is cleared at the end of the chain below.
        if(!(NativeAdLoader4.getListeners().size() > 1)) {
            CaptureListener listener = new CaptureListener(AdLoader2.requireGoogleId("nativeBidding", getFirst()), getSecond(), 1);

            listener.loadAdmobAd(getContext())
                    .G1(l.v0(listener), (flag, capturedListener) -> capturedListener)
                    .T(NativeAdLoader4.getCachedAds()::add)
                    .G1(l.v0(NativeAdLoader4.getListeners()), (capturedListener, registeredListeners) -> registeredListeners)
                    .g0(l::p0)
                    .T(item -> {
                        item.b(true);
                    })
                    .T(m_2::onComplete)
                    .y0(item -> true)
                    .K0(new KeyValuePair<List<m_2<Boolean>>>(NativeAdLoader4.getListeners()) {
                        @Override
                        public o_2 apply(Throwable throwable) {
                            // The one error is paired with each registered emitter, so that every
                            // waiting caller can receive onError.
                            return l.v0(throwable).P0(getFirst().size())
                                    .G1(l.p0(getFirst()), (left, item) -> {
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
