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
    public void subscribe(ObservableEmitter<Boolean> emitter) {
        NativeAdLoader4.getListeners().add(emitter);

        // A size above one means an earlier caller already started the load. This emitter only
        // waits in the list, and the list is cleared at the end of the chain below.
        if(!(NativeAdLoader4.getListeners().size() > 1)) {
            CaptureListener listener = new CaptureListener(AdLoader2.requireGoogleId("nativeBidding", getFirst()), getSecond(), 1);

            listener.loadAdmobAd(getContext())
                    .zipWith(Observable.just(listener), (flag, capturedListener) -> capturedListener)
                    .doOnNext(NativeAdLoader4.getCachedAds()::add)
                    .zipWith(Observable.just(NativeAdLoader4.getListeners()), (capturedListener, registeredListeners) -> registeredListeners)
                    .flatMap(Observable::p0)
                    .doOnNext(item -> {
                        item.b(true);
                    })
                    .doOnNext(ObservableEmitter::onComplete)
                    .map(item -> true)
                    .onErrorResumeNext(new KeyValuePair<List<ObservableEmitter<Boolean>>>(NativeAdLoader4.getListeners()) {
                        @Override
                        public ObservableSource apply(Throwable throwable) {
                            // The one error is paired with each registered emitter, so that every
                            // waiting caller can receive onError.
                            return Observable.just(throwable).repeat(getFirst().size())
                                    .zipWith(Observable.fromIterable(getFirst()), (left, item) -> {
                                        return new TripleHolder<>(item, left);
                                    })
                                    .filter(item -> !item.getFirst().c())
                                    .doOnNext(item -> item.getFirst().onError(item.getSecond()))
                                    .map(it -> true);
                        }
                    })
                    .doOnComplete(NativeAdLoader4.getListeners()::clear)
                    .subscribe();
        }
    }
}
