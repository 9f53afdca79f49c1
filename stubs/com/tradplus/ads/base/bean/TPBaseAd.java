/*
 * Stand-in for the TradPlus ad SDK (com.tradplus.ads), an ad service that is not rebuilt here.  A loaded ad of some network.
 */
package com.tradplus.ads.base.bean;

public abstract class TPBaseAd {
    public abstract Object getNetworkObj();
}
