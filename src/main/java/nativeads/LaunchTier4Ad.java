package nativeads;

import ads.NativeAdLoader2;

/**
 * Native launch tier 4 under the name that the tab screens call it by; its loader is NativeAdLoader2, which AdManager fills.
 */
public abstract class LaunchTier4Ad extends NativeAdLoader2 {
}
