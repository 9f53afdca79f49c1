/*
 * Abstract base exposing a MaterialToolbar and its title text as final public fields. A subclass
 * finds both views and passes them in, and the constructor forwards the rest to ViewDataBinding.
 */
package app.binding3;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;

public abstract class ToolbarContentBinding
extends ViewDataBinding {
  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final AppCompatTextView titleView;

  @SuppressWarnings({"unchecked", "deprecation"})
  public ToolbarContentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialToolbar toolbar, AppCompatTextView titleView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbar = toolbar;
    this.titleView = titleView;
  }
}
