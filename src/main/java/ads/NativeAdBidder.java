package ads;

import android.content.Context;

import account.ContextArgTask;
import account.GroupTriple;
import account.KeyValuePair;

import java.util.List;

import qk.f_2;
import qk.l;
import qk.m_2;

public class NativeAdBidder extends ContextArgTask {
    public NativeAdBidder(Context context, String placement, String trackId) {
        super(context, placement, trackId);
    }

    /**
     * Clearing the waiting list at the end lets the next subscriber start a fresh load.
     */
    @Override
    public void a(m_2 e) {
        // Only the first waiting subscriber starts a load; the others get its result.
        NativeAdManager.getWaitingCallbacks().add(e);
        // An earlier subscriber already started a load, so this one only waits in the list.
        if (NativeAdManager.getWaitingCallbacks().size() > 1) return;

        // The placement goes through requireGoogleId under "nativeBidding". The track id is passed
        // as given.
        AdmobNativeAd request = new AdmobNativeAd(AdLoader2.requireGoogleId("nativeBidding", (String) getFirst()), (String) getSecond(), 1);
        // The ad enters the cache before any waiting subscriber is told TRUE, so a later
        // NativeAdManager lookup can find it. Each subscriber gets b(TRUE) and then onComplete.
        request.loadAdmobAd(getContext()).G1(l.v0(request),
                (loaded, adNativeAd) -> selectSource((Boolean) loaded, (AdmobNativeAd) adNativeAd))
                .T(ad -> NativeAdManager.getCachedAds().add((AdmobNativeAd) ad))
                .G1(l.v0(NativeAdManager.getWaitingCallbacks()), (ad, emitters) -> keepList((AdmobNativeAd) ad, (List) emitters))
                .g0(emitters -> l.p0((Iterable) emitters)).T(x -> ((m_2) x).b(Boolean.TRUE)).T(x -> ((f_2) x).onComplete())
                .y0(value -> isActive((m_2) value))
                .K0(new KeyValuePair(NativeAdManager.getWaitingCallbacks()) {
                    @Override
                    public Object apply(Object t) {
                        // The error is paired with every waiting subscriber. Subscribers whose c()
                        // returns true receive no onError.
                        return l.v0(t).P0(((List) getFirst()).size())
                                .G1(l.p0((Iterable) getFirst()), (error, emitter) -> pairEmitterError((Throwable) error, (m_2) emitter))
                                .c0(pair -> isOpen((GroupTriple) pair)).T(pair -> emitError((GroupTriple) pair))
                                .y0(pair -> returnTrue((GroupTriple) pair));
                    }
                }).N(NativeAdManager.getWaitingCallbacks()::clear).f1();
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
