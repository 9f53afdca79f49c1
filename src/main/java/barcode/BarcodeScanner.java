package barcode;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.common.api.g_2;
import com.google.android.gms.tasks.Task;

public interface BarcodeScanner extends j9.a_2, g_2 {
    /**
     * When registered as a lifecycle observer, the scanner is closed on ON_DESTROY.
     */
    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void close();

    Task process(h9.a_2 inputImage);
}
