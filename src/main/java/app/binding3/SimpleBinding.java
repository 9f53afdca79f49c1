/*
 * Abstract base for bindings that expose no views beyond the root; it forwards the component, root
 * and field count to ViewDataBinding.
 */
package app.binding3;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class SimpleBinding
extends ViewDataBinding {
  @SuppressWarnings({"unchecked", "deprecation"})
  public SimpleBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
