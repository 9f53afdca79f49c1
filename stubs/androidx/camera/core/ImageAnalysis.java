/*
 * Stand-in for CameraX (androidx.camera), which the registry does not serve. The camera is a device
 * that this machine does not have: ProcessCameraProvider finds no camera, so nothing binds and no
 * frame is ever analysed.  Hands camera frames to an analyzer.
 */
package androidx.camera.core;

import androidx.camera.core.resolutionselector.ResolutionSelector;

import java.util.concurrent.Executor;

/**
 * Holds the selector, format and analyzer but never hands frames to the analyzer in this stub,
 * whereas CameraX calls it for each frame once the use case is bound.
 */
public final class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;
    public static final int STRATEGY_BLOCK_PRODUCER = 1;
    public static final int OUTPUT_IMAGE_FORMAT_YUV_420_888 = 1;
    public static final int OUTPUT_IMAGE_FORMAT_RGBA_8888 = 2;

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    private final ResolutionSelector resolutionSelector;
    private final int outputImageFormat;
    private Executor executor;
    private Analyzer analyzer;

    private ImageAnalysis(ResolutionSelector resolutionSelector, int outputImageFormat) {
        this.resolutionSelector = resolutionSelector;
        this.outputImageFormat = outputImageFormat;
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    public void clearAnalyzer() {
        executor = null;
        analyzer = null;
    }

    public int getOutputImageFormat() {
        return outputImageFormat;
    }

    public ResolutionSelector getResolutionSelector() {
        return resolutionSelector;
    }

    public static final class Builder {
        private ResolutionSelector resolutionSelector;
        private int outputImageFormat = OUTPUT_IMAGE_FORMAT_YUV_420_888;

        public Builder setResolutionSelector(ResolutionSelector selector) {
            resolutionSelector = selector;
            return this;
        }

        public Builder setOutputImageFormat(int format) {
            outputImageFormat = format;
            return this;
        }

        /**
         * The strategy is dropped in this stub; CameraX keeps it, with STRATEGY_KEEP_ONLY_LATEST
         * as its default.
         */
        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis(resolutionSelector, outputImageFormat);
        }
    }
}
