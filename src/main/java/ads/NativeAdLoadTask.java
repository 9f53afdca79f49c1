package ads;

import android.content.Context;

import account.BoundFunction;
import account.ContextArgTask;
import account.TripleHolder;

import java.util.List;

import qk.f_2;
import qk.l;
import qk.m_2;
import qk.o_2;

/**
 * Concurrent subscribers share one load through NativeAdLoader's lists. It passes 3 where
 * NativeBiddingTask passes 1.
 */
public class NativeAdLoadTask extends ContextArgTask {

    public NativeAdLoadTask(Context ctx, String googleId, String placement) {
        super(ctx, googleId, placement);
    }

    @Override
    public void a(m_2 emitter) {
        // The emitter is added before the size check, so a size of one means this caller is first
        // and must start the load.
        NativeAdLoader.getPendingCallbacks().add(emitter);
        // Only the first waiting subscriber starts a load; the others are served by its result.
        if (NativeAdLoader.getPendingCallbacks().size() > 1) {
            return;
        }
        AdmobNativeAd nativeAd = new AdmobNativeAd(AdLoader2.requireGoogleId("nativeBidding", (String) getFirst()), (String) getSecond(), 3);
        // The ad is cached before waiting emitters get true and completion, so their lookups can
        // find it. The pending list is cleared in the last step.
        nativeAd.loadAdmobAd(getContext())
                .G1(l.v0(nativeAd),
                        (success, ad) -> ad)
                .T(ad -> NativeAdLoader.getLoadedAds().add(ad))
                .G1(l.v0(NativeAdLoader.getPendingCallbacks()),
                        (ad, callbacks) -> callbacks)
                .g0(list -> l.p0((Iterable) list))
                .T(callback -> ((m_2) callback).b(true))
                .T(callback -> ((f_2) callback).onComplete())
                .y0(callback -> true)
                .K0(new BoundFunction(NativeAdLoader.getPendingCallbacks()) {
                    @Override
                    public o_2 apply(Object o) {
                        // The error is paired with each waiting emitter. Those for which c()
                        // returns true are skipped.
                        return l.v0(o)
                                .P0(((List) getValue()).size())
                                .G1(l.p0((Iterable) getValue()),
                                        (error, callback) -> new TripleHolder(callback, error))
                                .c0(triple -> !((m_2) ((TripleHolder) triple).getFirst()).c())
                                .T(triple ->
                                        ((m_2) ((TripleHolder) triple).getFirst()).onError((Throwable) ((TripleHolder) triple).getSecond()))
                                .y0(triple -> true);
                    }
                })
                .N(() -> NativeAdLoader.getPendingCallbacks().clear())
                .f1();
    }

}
