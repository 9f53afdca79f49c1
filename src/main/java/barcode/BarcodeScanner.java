/*
 * Barcode detector contract: process turns an InputImage into a Task, and close is marked to run
 * on ON_DESTROY for a lifecycle observer.
 */
package barcode;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.common.api.OptionalModuleApi;
import com.google.android.gms.tasks.Task;

public interface BarcodeScanner extends com.google.mlkit.vision.interfaces.Detector, OptionalModuleApi {
    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void close();

    Task process(com.google.mlkit.vision.common.InputImage inputImage);
}
