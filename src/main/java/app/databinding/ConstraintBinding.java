/*
 * Abstract binding whose only view reference is a constraint root, passed in with whatever
 * observable field count a concrete subclass chooses.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class ConstraintBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout root;

  public ConstraintBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout root) {
    super(_bindingComponent, _root, _localFieldCount);
    this.root = root;
  }
}
