/*
 * Holds the five camera screen views as public final fields that the constructor sets once from
 * the arguments; the binding component, root and local field count go straight to ViewDataBinding.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.camera.view.PreviewView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;

public abstract class CameraPreviewBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final View overlayView;

  public CameraPreviewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView imageView, MaterialToolbar toolbar, TextView titleView,
      PreviewView previewView, View overlayView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView = imageView;
    this.toolbar = toolbar;
    this.titleView = titleView;
    this.previewView = previewView;
    this.overlayView = overlayView;
  }
}
