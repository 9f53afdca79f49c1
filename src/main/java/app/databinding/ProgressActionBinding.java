/*
 * Abstract data binding for a layout with a toolbar, an image, three text views and a
 * ProgressLoadingButton, plus a bindable loading flag. The constructor only stores the views; the
 * subclass supplies them and implements setLoading, the outside path for changing the flag.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

public abstract class ProgressActionBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final AppCompatTextView subtitleText;

  @NonNull
  public final AppCompatTextView actionText;

  @NonNull
  public final ProgressLoadingButton loadingButton;

  /**
   * Marked bindable so the library gives it an id other bindings can observe; like any Java
   * boolean field it starts false.
   */
  @Bindable
  public boolean mLoading;

  public ProgressActionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView imageView, MaterialToolbar toolbar, AppCompatTextView titleText,
      AppCompatTextView subtitleText, AppCompatTextView actionText,
      ProgressLoadingButton loadingButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView = imageView;
    this.toolbar = toolbar;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.actionText = actionText;
    this.loadingButton = loadingButton;
  }

  /**
   * Abstract: how the value reaches mLoading and the views is decided by the concrete binding.
   */
  public abstract void setLoading(boolean loading);
}
