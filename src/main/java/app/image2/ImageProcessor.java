/*
 * Turns camera Images into asynchronous Tasks, reports a rotation, can be closed, and observes a
 * lifecycle.
 */
package app.image2;

import android.graphics.Matrix;
import android.media.Image;

import androidx.lifecycle.LifecycleObserver;

import com.google.android.gms.tasks.Task;

import java.io.Closeable;

public interface ImageProcessor extends Closeable, LifecycleObserver {
    Task processImage(Image image, int proxyRotation, Matrix cropSensorRectMatrix);
    int getRotation();
}
