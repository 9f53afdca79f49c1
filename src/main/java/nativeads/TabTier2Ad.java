package nativeads;

import ads.NativeAdRequestManager;

/**
 * Native tab tier 2 under the name that the tab screens call it by; its loader is NativeAdRequestManager, which AdManager fills.
 */
public abstract class TabTier2Ad extends NativeAdRequestManager {
}
