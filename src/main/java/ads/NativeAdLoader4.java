package ads;

import android.content.Context;
import android.text.TextUtils;

import account.KeyValuePair;
import account.Pair;
import account.TripleHolder;
import app.errors.ErrorCodeException;

import java.util.ArrayList;
import java.util.List;

import qk.l;
import qk.m_2;
import qk.o_2;

public abstract class NativeAdLoader4 extends AdLoader2 {

    /**
     * Both lists are static and shared by every caller. NativeBiddingLoader adds to them and
     * clears them, and reloadAd removes from cachedAds.
     */
    public static final List<CaptureListener> cachedAds = new ArrayList<>();
    public static final List<m_2<Boolean>> listeners = new ArrayList<>();

    public static l<CaptureListener> findAd(String item) {

        return l.p0(cachedAds)
                .G1(l.v0(item).P0(cachedAds.size()), (left, right) -> new TripleHolder<>(left, right))
                .g0((pair) -> checkAd(pair.getFirst(), pair.getSecond()))
                .f0()
                .H()
                .K0(new KeyValuePair<String>(item) {
                    @Override
                    public o_2 apply(Throwable throwable) {
                        // getFirst() here is the KeyValuePair's own accessor, which was given
                        // `item`. It is not a method of the outer class.
                        return l.a0(new ErrorCodeException("can't get native ad with this track(" + getFirst() + ")"));
                    }
                });
    }

    private static o_2<CaptureListener> checkAd(CaptureListener ad, String track) {

        return ad.checkAvailable(track)
                .c0(it -> it)
                .G1(l.v0(ad), (left, right) -> right);
    }

    public static List<m_2<Boolean>> getListeners() {
        return listeners;
    }

    public static List<CaptureListener> getCachedAds() {
        return cachedAds;
    }

    public static l prefetchAd(Context context, String first) {
        // The cache is searched with an empty track, not with `first`. `first` is only handed to
        // loadNativeView.
        return findAd("")
                .G1(l.v0(new TripleHolder<Context, CaptureListener, String>(context, null, first)), (left, right) -> {
                    // The holder starts with a null ad. The ad that findAd found is put in before
                    // loading.
                    return right.setSecond(left);
                })
                .g0(pair -> pair.getSecond().loadNativeView(pair.getFirst(), pair.getThird()));
    }

    public static l loadAdIfEnabled(Context context, String item, boolean enabled) {
        // When enabled is false, the lookup uses an empty track, but `item` is still passed to
        // loadVideoView.
        return findAd(enabled ? item : "")
                .G1(l.v0(new TripleHolder<Context, CaptureListener, String>(context, null, item)), (left, right) -> right.setSecond(left))
                .g0(NativeAdLoader4::loadAd);
    }

    private static o_2 loadAd(TripleHolder<Context, CaptureListener, String> holder) {
        return holder.getSecond().loadVideoView(holder.getFirst(), holder.getThird());
    }

    public static l<Boolean> hasAd(String item) {
        return findAd(item).y0(it -> true).M0(false);
    }

    public static l fetchNativeAd(String first) {
        return findAd(first)
                .G1(l.v0(first), (left, right) -> new TripleHolder<>(left, right))
                .g0(NativeAdLoader4::reloadAd)
                .M0(false);
    }

    private static o_2<Boolean> reloadAd(TripleHolder<CaptureListener, String, ?> holder) {
        return holder.getFirst().releaseIfReady(holder.getSecond())
                .G1(l.v0(holder.getFirst()), (flag, listener) -> new TripleHolder<>(listener, flag))
                .T((item) -> {
                    if(item.getSecond()) {
                        // An ad leaves the shared cache only when releaseIfReady reported true.
                        // Otherwise it stays cached for later lookups.
                        cachedAds.remove(item.getFirst());
                    }
                })
                .y0(item -> item.getSecond());
    }

    public static l bidAd(Context context, String first, String second) {
        // The application context is used instead of the caller's own Context.
        return l.v0(new Pair<>(context.getApplicationContext(), new Pair<>(first, second)))
                .G1(hasAd(""), (left, right) -> new Pair<>(new Pair<>(left.getFirst(), right), left.getSecond()))
                .g0(NativeAdLoader4::bidIfNeeded);
    }

    private static o_2 bidIfNeeded(Pair<Pair<Context, Boolean>, Pair<String, String>> info) {
        // If hasAd("") reported true, this returns true at once and starts no bidding task.
        if(info.getFirst().getSecond()) {
            return l.v0(true);
        }

        // TextUtils.isEmpty treats null as empty, so a null placement id also fails here, before
        // any task is created.
        if(TextUtils.isEmpty(info.getSecond().getFirst())) {
            return l.a0(new ErrorCodeException("empty placement id"));
        }

        return l.v0(info)
                .g0(NativeAdLoader4::createBiddingTask);
    }

    private static o_2 createBiddingTask(Pair<Pair<Context, Boolean>, Pair<String, String>> pair) {
        // The context, the placement id and the second string are passed on in the order in which
        // bidAd received them.
        return l.A(new NativeBiddingLoader(pair.getFirst().getFirst(), pair.getSecond().getFirst(), pair.getSecond().getSecond()));
    }
}
