package mediation;

import tradplus.TradPlusNativeAds;

/**
 * Native tab tier 4 (TradPlus) under the name that the tab screens call it by; its loader is TradPlusNativeAds, which AdManager fills.
 */
public abstract class TabTier4Ad extends TradPlusNativeAds {
}
