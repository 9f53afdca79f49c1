/*
 * Abstract binding for the camera screen that keeps final references to the preview surface,
 * capture control, focus view, flash and switch buttons, toolbar and a ViewStubProxy. Each is
 * assigned once, after ViewDataBinding receives the component, root and local field count.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.camera.view.PreviewView;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.google.android.material.appbar.MaterialToolbar;
import com.zenrimex.cyvabex.ui.camera.JTCameraLayout;
import com.zenrimex.cyvabex.ui.camera.JTCaptureControlView;
import com.zenrimex.cyvabex.ui.camera.JTFocusImageView;

public abstract class CameraBinding extends ViewDataBinding {
    public final JTCameraLayout cameraLayout;
    public final JTCaptureControlView captureControl;
    public final JTFocusImageView focusView;
    public final AppCompatImageView flashButton;
    public final PreviewView previewView;
    public final MaterialToolbar toolbar;
    /**
     * The proxy's view and binding exist only once the stub has been inflated.
     */
    public final ViewStubProxy viewStub;
    public final AppCompatImageView switchButton;

    /**
     * Arguments are positional and two share a type: the first AppCompatImageView becomes
     * flashButton and the second switchButton, so swapping them at a call site compiles but swaps
     * the buttons.
     */
    public CameraBinding(Object object, View view, int i, JTCameraLayout jTCameraLayout, JTCaptureControlView jTCaptureControlView, JTFocusImageView jTFocusImageView, AppCompatImageView appCompatImageView, AppCompatImageView appCompatImageView2, PreviewView previewView, MaterialToolbar materialToolbar, ViewStubProxy viewStubProxy) {
        super(object, view, i);
        this.cameraLayout = jTCameraLayout;
        this.captureControl = jTCaptureControlView;
        this.focusView = jTFocusImageView;
        this.flashButton = appCompatImageView;
        this.switchButton = appCompatImageView2;
        this.previewView = previewView;
        this.toolbar = materialToolbar;
        this.viewStub = viewStubProxy;
    }
}
