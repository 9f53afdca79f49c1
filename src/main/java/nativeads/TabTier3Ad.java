package nativeads;

import ads.NativeAdManager;

/**
 * Native tab tier 3 under the name that the tab screens call it by; its loader is NativeAdManager, which AdManager fills.
 */
public abstract class TabTier3Ad extends NativeAdManager {
}
