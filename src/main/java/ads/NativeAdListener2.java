package ads;

import com.google.android.gms.ads.nativead.NativeAd;

import io.reactivex.rxjava3.core.ObservableEmitter;

/**
 * Receives a loaded native ad together with the emitter of the load that asked for it.
 */
public interface NativeAdListener2 {
    void onNativeAdLoaded(ObservableEmitter emitter, NativeAd nativeAd);
}
