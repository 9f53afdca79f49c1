/*
 * Abstract data binding that holds the FrameLayout container of its layout; a concrete subclass
 * supplies the view and the count of observed local fields to ViewDataBinding.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class FrameBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout container;

  public FrameBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout container) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
  }
}
