/*
 * Binds a layout of two AppCompatTextViews, a primary and a secondary text, with no binding
 * variables and nothing to write, since executeBindings only clears the dirty flags. The id map
 * places the primary text in slot 1 and the secondary text in slot 2 of a three-slot array whose
 * slot 0 is the root.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.res.ViewIds;

public class TextPairBinding3 extends TextPairBinding2 {
  public static final ViewDataBinding.IncludedLayouts includes = null;

  public static final SparseIntArray viewIdMap = new SparseIntArray();

  static {
    viewIdMap.put(ViewIds.primaryText, 1);
    viewIdMap.put(ViewIds.secondaryText, 2);
  }

  public final ConstraintLayout rootLayout;

  public long dirtyFlags = -1;

  public TextPairBinding3(DataBindingComponent bindingComponent, View root) {
    // 3 is the slot count: the root plus the two mapped text views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, includes, viewIdMap));
  }

  public TextPairBinding3(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The slots are passed as 2 then 1, so the superclass's first view parameter receives the
    // secondary text view and its second the primary one; swapping them would cross the two
    // fields.
    super(bindingComponent, root, 0
        , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
    );
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Sets bit 0x1 and requests a rebind, so hasPendingBindings reports true until executeBindings
    // clears the flags.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    return true;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      // Resetting to 0 is the whole pass, because no view depends on a variable.
      this.dirtyFlags = 0;
    }
  }
}
