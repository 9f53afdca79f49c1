package ads;

import android.content.Context;

import account.ApiRequest;
import account.TripleHolder;

import java.util.List;

import qk.f_2;
import qk.l;
import qk.m_2;

/**
 * One ad load serves every request that arrives while it runs. Waiting emitters queue in
 * NativeAdLoader3's pending list.
 */
public class NativeBiddingTask extends ApiRequest {
    
    public NativeBiddingTask(Context context, String facilityId, String from) {
        super(context, facilityId, from);
    }

    @Override
    public void a(m_2 emitter) {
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
                .G1(l.v0(capture), (loaded, ad) -> passCapture((Boolean) loaded, (CaptureListener) ad))
                .T(x -> NativeAdLoader3.getCache().add(x))
                .G1(l.v0(NativeAdLoader3.getPending()), (ad, list) -> passList((CaptureListener) ad, (List) list))
                .g0(list -> l.p0((Iterable) list))
                .T(emitter1 -> ((m_2) emitter1).b(true))
                .T(emitter1 -> ((f_2) emitter1).onComplete())
                .y0(emitter1 -> alwaysTrueEmitter((m_2) emitter1))
                .K0(t -> l.v0(t).P0(pending.size()).G1(l.p0(pending), (throwable, waiting) -> errorEmitterPair((Throwable) throwable, (m_2) waiting)).c0(g -> !((m_2) ((TripleHolder) g).getFirst()).c()).T(g -> ((m_2) ((TripleHolder) g).getFirst()).onError((Throwable) ((TripleHolder) g).getSecond())).y0(g -> true))
                .N(pending::clear)
                .f1();
    }

    private static CaptureListener passCapture(Boolean f, CaptureListener captureListener) {
        return captureListener;
    }

    private static List passList(CaptureListener capture, List list) {
        return list;
    }

    private static TripleHolder errorEmitterPair(Throwable throwable, m_2 emitter) {
        return new TripleHolder(emitter, throwable);
    }

    private static Boolean alwaysTrueEmitter(m_2 emitter) {
        return true;
    }
}
