/*
 * Concrete binding for a toolbar layout whose root is a ConstraintLayout. It maps three views,
 * passes the toolbar and title text to ToolbarTextBinding and keeps the root. With no variables,
 * mDirtyFlags only marks a pending rebind: invalidateAll sets bit 0x1, hasPendingBindings tests it
 * and executeBindings clears it.
 */
package app.binding3;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ToolbarConstraintLayoutBinding extends ToolbarTextBinding {
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // The toolbar takes slot 1 and the title slot 2; slot 0 is the root.
    sViewsWithIds.put(ids.ResourceIds.toolbar, 1);
    sViewsWithIds.put(ids.ResourceIds.toolbarTitle, 2);
  }

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

  public ToolbarConstraintLayoutBinding(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // The size 3 is one more than the highest slot, 2.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  public ToolbarConstraintLayoutBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (com.google.android.material.appbar.MaterialToolbar) bindings[1]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
        );
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    // The root's tag is cleared, then setRootTag attaches this binding to it.
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Runs after rootLayout is set, so the scheduled rebind sees every field assigned.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Locked because a long write is not guaranteed atomic.
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Returns true for any id without storing a value.
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void executeBindings() {
    // Clearing the flag completes the pass; there is nothing to evaluate.
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  public long mDirtyFlags = 0xffffffffffffffffL;
}
