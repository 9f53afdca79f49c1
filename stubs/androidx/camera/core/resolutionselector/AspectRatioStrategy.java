/*
 * Stand-in for CameraX (androidx.camera), which the registry does not serve. The camera is a device
 * that this machine does not have: ProcessCameraProvider finds no camera, so nothing binds and no
 * frame is ever analysed.  The wanted aspect ratio, with or without a fallback.
 */
package androidx.camera.core.resolutionselector;

public final class AspectRatioStrategy {
    public static final int FALLBACK_RULE_NONE = 0;
    public static final int FALLBACK_RULE_AUTO = 1;
    public static final AspectRatioStrategy RATIO_4_3_FALLBACK_AUTO_STRATEGY = new AspectRatioStrategy(0, FALLBACK_RULE_AUTO);
    public static final AspectRatioStrategy RATIO_16_9_FALLBACK_AUTO_STRATEGY = new AspectRatioStrategy(1, FALLBACK_RULE_AUTO);

    private final int preferredAspectRatio;
    private final int fallbackRule;

    public AspectRatioStrategy(int preferredAspectRatio, int fallbackRule) {
        this.preferredAspectRatio = preferredAspectRatio;
        this.fallbackRule = fallbackRule;
    }

    public int getPreferredAspectRatio() {
        return preferredAspectRatio;
    }

    public int getFallbackRule() {
        return fallbackRule;
    }
}
