/*
 * Stand-in for CameraX (androidx.camera), which the registry does not serve. The camera is a device
 * that this machine does not have: ProcessCameraProvider finds no camera, so nothing binds and no
 * frame is ever analysed.  How a resolution is chosen.
 */
package androidx.camera.core.resolutionselector;

public final class ResolutionSelector {
    private final AspectRatioStrategy aspectRatioStrategy;
    private final ResolutionFilter resolutionFilter;

    private ResolutionSelector(AspectRatioStrategy aspectRatioStrategy, ResolutionFilter resolutionFilter) {
        this.aspectRatioStrategy = aspectRatioStrategy;
        this.resolutionFilter = resolutionFilter;
    }

    public AspectRatioStrategy getAspectRatioStrategy() {
        return aspectRatioStrategy;
    }

    public ResolutionFilter getResolutionFilter() {
        return resolutionFilter;
    }

    public static final class Builder {
        private AspectRatioStrategy aspectRatioStrategy = AspectRatioStrategy.RATIO_4_3_FALLBACK_AUTO_STRATEGY;
        private ResolutionFilter resolutionFilter;

        public Builder setAspectRatioStrategy(AspectRatioStrategy strategy) {
            aspectRatioStrategy = strategy;
            return this;
        }

        public Builder setResolutionFilter(ResolutionFilter filter) {
            resolutionFilter = filter;
            return this;
        }

        public ResolutionSelector build() {
            return new ResolutionSelector(aspectRatioStrategy, resolutionFilter);
        }
    }
}
