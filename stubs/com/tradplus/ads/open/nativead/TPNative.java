/*
 * Stand-in for the TradPlus ad SDK (com.tradplus.ads), an ad service that is not rebuilt here.  Loads a native ad; the load always fails with "no fill".
 * The ad unit ids asked for are kept in {@link #requests}, as the ad network would see them.
 */
package com.tradplus.ads.open.nativead;

import android.content.Context;

import com.tradplus.ads.base.bean.NoFill;
import com.tradplus.ads.mgr.nativead.TPCustomNativeAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TPNative {
    /** The ad unit id of each load, in order. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final String adUnitId;
    private NativeAdListener listener;

    public TPNative(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        requests.add(adUnitId);
        NoFill.post(error -> {
            if (listener != null) {
                listener.onAdLoadFailed(error);
            }
        });
    }

    public TPCustomNativeAd getNativeAd() {
        return null;
    }
}
