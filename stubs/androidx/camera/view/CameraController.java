/*
 * Stand-in for CameraX (androidx.camera), which the registry does not serve. The camera is a device
 * that this machine does not have: ProcessCameraProvider finds no camera, so nothing binds and no
 * frame is ever analysed.  The camera that a PreviewView shows, with its frame analyzer.
 */
package androidx.camera.view;

import androidx.camera.core.ImageAnalysis;

import java.util.concurrent.Executor;

public abstract class CameraController {
    public static final int COORDINATE_SYSTEM_ORIGINAL = 0;
    public static final int COORDINATE_SYSTEM_VIEW_REFERENCED = 1;

    private Executor analysisExecutor;
    private ImageAnalysis.Analyzer analyzer;

    public void setImageAnalysisAnalyzer(Executor executor, ImageAnalysis.Analyzer analyzer) {
        this.analysisExecutor = executor;
        this.analyzer = analyzer;
    }

    public void clearImageAnalysisAnalyzer() {
        analysisExecutor = null;
        analyzer = null;
    }
}
