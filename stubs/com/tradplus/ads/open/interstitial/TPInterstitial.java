/*
 * Stand-in for the TradPlus ad SDK (com.tradplus.ads), an ad service that is not rebuilt here.  An interstitial ad; a load always fails with "no fill", so it is
 * never ready.
 */
package com.tradplus.ads.open.interstitial;

import android.app.Activity;
import android.content.Context;

import com.tradplus.ads.base.bean.NoFill;

public class TPInterstitial {
    private InterstitialAdListener listener;

    public TPInterstitial(Context context, String adUnitId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        NoFill.post(error -> {
            if (listener != null) {
                listener.onAdFailed(error);
            }
        });
    }

    public boolean isReady() {
        return false;
    }

    public void showAd(Activity activity, String sceneId) {
        throw new IllegalStateException("no interstitial ad is loaded");
    }
}
