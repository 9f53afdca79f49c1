package nativeads;

import ads.NativeBiddingLoader;

/**
 * Native tab tier 1 under the name that the tab screens call it by; its loader is NativeBiddingLoader, which AdManager fills.
 */
public abstract class TabTier1Ad extends NativeBiddingLoader {
}
