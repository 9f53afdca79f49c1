package nativeads;

import ads.NativeAdLoader;

/**
 * Native launch tier 5 under the name that the tab screens call it by; its loader is NativeAdLoader, which AdManager fills.
 */
public abstract class LaunchTier5Ad extends NativeAdLoader {
}
