/*
 * Abstract holder for a header layout pairing an icon and a material toolbar with three text
 * views; the constructor initializes ViewDataBinding first and then stores each reference in a
 * final field, so they stay fixed for the binding's lifetime.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;

public abstract class ImageToolbarTextsBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final AppCompatTextView title;

  @NonNull
  public final AppCompatTextView subtitle;

  @NonNull
  public final AppCompatTextView action;

  public ImageToolbarTextsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView icon, MaterialToolbar toolbar, AppCompatTextView title,
      AppCompatTextView subtitle, AppCompatTextView action) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.toolbar = toolbar;
    this.title = title;
    this.subtitle = subtitle;
    this.action = action;
  }
}
