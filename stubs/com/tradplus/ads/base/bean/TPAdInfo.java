/*
 * Stand-in for the TradPlus ad SDK (com.tradplus.ads), an ad service that is not rebuilt here.  What is known of a shown ad.
 */
package com.tradplus.ads.base.bean;

public class TPAdInfo {
    public String adSourceName;
    public String tpAdUnitId;
}
