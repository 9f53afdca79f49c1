/*
 * Abstract base exposing a MaterialToolbar and a title text as final public fields. A subclass
 * supplies both views after forwarding the component, root and field count.
 */
package app.binding3;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;

public abstract class ToolbarTextBinding
extends ViewDataBinding {
  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final AppCompatTextView titleView;

  @SuppressWarnings({"unchecked", "deprecation"})
  public ToolbarTextBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialToolbar toolbar, AppCompatTextView titleView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbar = toolbar;
    this.titleView = titleView;
  }
}
