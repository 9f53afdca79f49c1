package ads;

import android.content.Context;

import account.ContextArgTask;
import account.KeyValuePair;
import account.TripleHolder;

import java.util.List;

import qk.f_2;
import qk.l;
import qk.m_2;
import qk.o_2;

/**
 * Loads one ad for every caller waiting at the same time, using NativeAdLoader2's shared ads and
 * waiters lists.
 */
public class NativeBidder extends ContextArgTask {

    public NativeBidder(Context context, String feature, String adUnitId) {
        super(context, feature, adUnitId);
    }

    @Override
    public void a(m_2 emitter){
        // Every emitter is queued first, so a caller arriving during a load is still served when
        // that load ends.
        NativeAdLoader2.getWaiters().add(emitter);
        // A size above one means an earlier emitter already started the load.
        if (NativeAdLoader2.getWaiters().size() > 1){
            // already started
            return;
        }
        // new bidding started
        AdmobNativeAd ad = new AdmobNativeAd(AdLoader2.buildTrack("nativeBidding", (String) getFirst()), (String) getSecond(), 1);
        ad.loadAdmobAd(getContext())
                .G1(l.v0(ad), (loaded, request) -> returnRequest((Boolean) loaded, (AdmobNativeAd) request))
                .T(request -> NativeAdLoader2.getAds().add((AdmobNativeAd) request))
                .G1(l.v0(NativeAdLoader2.getWaiters()), (request, list) -> returnList((AdmobNativeAd) request, (List) list))
                .g0(list -> l.p0((Iterable) list))
                .T(waiter -> completeWith((m_2) waiter))
                .T(waiter -> ((f_2) waiter).onComplete())
                .y0(waiter -> alwaysTrueFor((m_2) waiter))
                .K0(new KeyValuePair(NativeAdLoader2.getWaiters()) {
                    @Override
                    public Object apply(Object o) {
                        return failWaiters((Throwable) o);
                    }

                    public o_2 failWaiters(Throwable error) {
                        return l.v0(error)
                                .P0(((List) getFirst()).size())
                                .G1(l.p0((Iterable) getFirst()),
                                        (thrown, waiter) -> pairWaiterWithError((Throwable) thrown, (m_2) waiter))
                                .c0(holder -> isActive((TripleHolder) holder))
                                .T(holder -> notifyError((TripleHolder) holder))
                                .y0(holder -> alwaysTrueForError((TripleHolder) holder));
                    }
                    public static TripleHolder pairWaiterWithError(Throwable error, m_2 waiter) {
                        return new TripleHolder(waiter, error);
                    }
                    public static boolean isActive(TripleHolder holder) {
                        return !((m_2) holder.getFirst()).c();
                    }
                    public static void notifyError(TripleHolder holder) {
                        ((m_2) holder.getFirst()).onError((Throwable) holder.getSecond());
                    }
                    public static Boolean alwaysTrueForError(TripleHolder holder) {
                        return true;
                    }
                })
                .N(NativeAdLoader2.getWaiters()::clear)
                .f1();
    }

    public static Boolean alwaysTrueFor(m_2 o) {
        return true;
    }

    public static void completeWith(m_2 emitter) {
        emitter.b(true);
    }

    public static AdmobNativeAd returnRequest(Boolean ignore, AdmobNativeAd request){
        return request;
    }

    public static List returnList(AdmobNativeAd ignore, List list){
        return list;
    }
}
