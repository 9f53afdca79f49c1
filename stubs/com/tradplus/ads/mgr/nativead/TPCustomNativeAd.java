/*
 * Stand-in for the TradPlus ad SDK (com.tradplus.ads), an ad service that is not rebuilt here.  A loaded native ad (none loads here).
 */
package com.tradplus.ads.mgr.nativead;

import android.view.ViewGroup;

import com.tradplus.ads.base.adapter.nativead.TPNativeAdView;
import com.tradplus.ads.open.nativead.TPNativeAdRender;

public abstract class TPCustomNativeAd {
    public abstract String getCustomNetworkName();

    public abstract String getCustomNetworkId();

    public abstract Object getCustomNetworkObj();

    public abstract TPNativeAdView getNativeAdView();

    public abstract void showAd(ViewGroup container, TPNativeAdRender render, String sceneId);

    public abstract void onDestroy();
}
