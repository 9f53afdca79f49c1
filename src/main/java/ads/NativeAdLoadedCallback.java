/*
 * Forwards each native ad the AdMob SDK reports as loaded to NativeAdListener2.onNativeAdLoaded,
 * together with the Rx emitter given at construction, so the listener can signal that emitter's
 * subscriber.
 */
package ads;

import com.google.android.gms.ads.nativead.NativeAd;

import io.reactivex.rxjava3.core.ObservableEmitter;

public final class NativeAdLoadedCallback implements NativeAd.OnNativeAdLoadedListener{
    public final NativeAdListener2 listener;
    public final ObservableEmitter observer;

    public NativeAdLoadedCallback(NativeAdListener2 nativeListener, ObservableEmitter observer){
        this.listener = nativeListener;
        this.observer = observer;
    }

    @Override
    public void onNativeAdLoaded(NativeAd nativeAd) {
        listener.onNativeAdLoaded(observer, nativeAd);
    }
}
