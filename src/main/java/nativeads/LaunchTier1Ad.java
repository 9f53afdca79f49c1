package nativeads;

import ads.NativeAdLoader4;

/**
 * Native launch tier 1 under the name that the tab screens call it by; its loader is NativeAdLoader4, which AdManager fills.
 */
public abstract class LaunchTier1Ad extends NativeAdLoader4 {
}
