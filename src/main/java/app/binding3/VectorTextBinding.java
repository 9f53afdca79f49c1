/*
 * Binding for a layout that is a single VectorCompatTextView. With no id map, mapBindings fills a
 * one-slot array with the root alone, and that view becomes textView. No variables are bound, so
 * the dirty bit set by invalidateAll is cleared by executeBindings without touching the view.
 */
package app.binding3;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class VectorTextBinding extends SimpleBinding {
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Null because no child view needs an id lookup; the array size 1 below holds only the root.
   */
  public static final SparseIntArray sViewsWithIds = null;

  @NonNull
  public final com.zenrimex.cyvabex.view.VectorCompatTextView textView;

  public VectorTextBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
  }
  public VectorTextBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        );
    this.textView = (com.zenrimex.cyvabex.view.VectorCompatTextView) bindings[0];
    // The text view is the root, so its tag is cleared before setRootTag attaches this binding to
    // the same view.
    this.textView.setTag(null);
    setRootTag(root);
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
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  public long mDirtyFlags = 0xffffffffffffffffL;
}
