package ads;

import android.content.Context;

import account.ContextArgTask;
import account.GroupTriple;
import account.KeyValuePair;

import java.util.List;

import qk.f_2;
import qk.l;
import qk.m_2;

public class NativeAdRequestBidder extends ContextArgTask {
    public NativeAdRequestBidder(Context context, String placement, String trackId) {
        super(context, placement, trackId);
    }

    /**
     * The waiting list is cleared at the end, so the next subscriber added begins a new load.
     */
    @Override
    public void a(m_2 e) {
        // Only the first waiting subscriber starts a load; the others get its result.
        NativeAdRequestManager.getWaitingCallbacks().add(e);
        // A load started by an earlier subscriber is still running, so this subscriber just waits.
        if (NativeAdRequestManager.getWaitingCallbacks().size() > 1) return;

        // requireGoogleId receives "nativeBidding" and the placement. The track id goes in
        // unchanged.
        AdmobNativeAd request = new AdmobNativeAd(AdLoader2.requireGoogleId("nativeBidding", (String) getFirst()), (String) getSecond(), 1);
        // The ad is cached before waiting subscribers hear TRUE, so a NativeAdRequestManager
        // lookup right after can find it. Each subscriber gets b(TRUE), then onComplete.
        request.loadAdmobAd(getContext()).G1(l.v0(request),
                (loaded, adNativeAd) -> selectSource((Boolean) loaded, (AdmobNativeAd) adNativeAd))
                .T(ad -> NativeAdRequestManager.getCachedAds().add((AdmobNativeAd) ad))
                .G1(l.v0(NativeAdRequestManager.getWaitingCallbacks()), (ad, emitters) -> keepList((AdmobNativeAd) ad, (List) emitters))
                .g0(emitters -> l.p0((Iterable) emitters)).T(x -> ((m_2) x).b(Boolean.TRUE)).T(x -> ((f_2) x).onComplete())
                .y0(value -> isActive((m_2) value))
                .K0(new KeyValuePair(NativeAdRequestManager.getWaitingCallbacks()) {
                    @Override
                    public Object apply(Object t) {
                        // Every waiting subscriber is paired with the error. Only those whose c()
                        // returns false get onError.
                        return l.v0(t).P0(((List) getFirst()).size())
                                .G1(l.p0((Iterable) getFirst()), (error, emitter) -> pairEmitterError((Throwable) error, (m_2) emitter))
                                .c0(pair -> isOpen((GroupTriple) pair)).T(pair -> emitError((GroupTriple) pair))
                                .y0(pair -> returnTrue((GroupTriple) pair));
                    }
                }).N(NativeAdRequestManager.getWaitingCallbacks()::clear).f1();
    }

    public static Boolean returnTrue(GroupTriple value) {
        return Boolean.TRUE;
    }

    public static void emitError(GroupTriple errorHandler) {
        ((m_2) errorHandler.getFirst()).onError((Throwable) errorHandler.getSecond());
    }

    public static Boolean isActive(m_2 value) {
        return Boolean.TRUE;
    }

    public static boolean isOpen(GroupTriple emitter) {
        return !((m_2) emitter.getFirst()).c();
    }

    public static GroupTriple pairEmitterError(Throwable t, m_2 e) {
        return new GroupTriple(e, t);
    }

    public static List keepList(AdmobNativeAd nativeAd, List emitters) {
        return emitters;
    }

    public static AdmobNativeAd selectSource(Boolean error, AdmobNativeAd adNativeAd) {
        return adNativeAd;
    }
}
