/*
 * Stand-in for CameraX (androidx.camera), which the registry does not serve. The camera is a device
 * that this machine does not have: ProcessCameraProvider finds no camera, so nothing binds and no
 * frame is ever analysed.  Runs ML Kit detectors on each frame and hands their results on.
 */
package androidx.camera.mlkit.vision;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.core.util.Consumer;

import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.interfaces.Detector;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class MlKitAnalyzer implements ImageAnalysis.Analyzer {
    private final List<Detector<?>> detectors;
    private final Executor executor;
    private final Consumer<Result> consumer;

    /**
     * targetCoordinateSystem is ignored in this stub, while CameraX uses it to map detector
     * results into that coordinate system.
     */
    public MlKitAnalyzer(List<Detector<?>> detectors, int targetCoordinateSystem, Executor executor, Consumer<Result> consumer) {
        this.detectors = detectors;
        this.executor = executor;
        this.consumer = consumer;
    }

    @Override
    public void analyze(ImageProxy imageProxy) {
        Map<Detector<?>, Object> values = new HashMap<>();
        Map<Detector<?>, Throwable> errors = new HashMap<>();
        long timestamp = imageProxy.getImageInfo().getTimestamp();
        try {
            for (Detector<?> detector : detectors) {
                try {
                    values.put(detector, Tasks.await(detector.process(imageProxy.getImage(), imageProxy.getImageInfo().getRotationDegrees())));
                } catch (Exception e) {
                    errors.put(detector, e);
                }
            }
        } finally {
            imageProxy.close();
        }
        Result result = new Result(values, timestamp, errors);
        executor.execute(() -> consumer.accept(result));
    }

    public static final class Result {
        private final Map<Detector<?>, Object> values;
        private final Map<Detector<?>, Throwable> throwables;
        private final long timestamp;

        public Result(Map<Detector<?>, Object> values, long timestamp, Map<Detector<?>, Throwable> throwables) {
            this.values = values;
            this.timestamp = timestamp;
            this.throwables = throwables;
        }

        @SuppressWarnings("unchecked")
        public <T> T getValue(Detector<T> detector) {
            return (T) values.get(detector);
        }

        public Throwable getThrowable(Detector<?> detector) {
            return throwables.get(detector);
        }

        public long getTimestamp() {
            return timestamp;
        }
    }
}
