/*
 * Binds a color-selection layout that has no binding variables. The static id map assigns seven
 * view ids to slots 1 to 7 of an eight-slot array that mapBindings fills from the root, with slot
 * 0 holding the root layout. The second constructor casts those slots into the superclass view
 * fields. Dirty flags follow the usual ViewDataBinding cycle, but executeBindings only clears
 * them, so a rebind changes no view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.res.ViewIds;

public class ColorSelectBinding extends BaseColorSelectBinding {
  public static final ViewDataBinding.IncludedLayouts includes = null;

  /**
   * Each slot number here must match the index cast in the three-argument constructor, or a view
   * would be cast to the wrong type.
   */
  public static final SparseIntArray viewIdMap = new SparseIntArray();

  static {
    viewIdMap.put(ViewIds.colorSelectCustomLabel, 1);
    viewIdMap.put(ViewIds.colorPan, 2);
    viewIdMap.put(ViewIds.colorSelectLabelEdit, 3);
    viewIdMap.put(ViewIds.colorSelectInput, 4);
    viewIdMap.put(ViewIds.colorSelectLabel, 5);
    viewIdMap.put(ViewIds.colorSelectCustom, 6);
    viewIdMap.put(ViewIds.colorSelectViewPager, 7);
  }

  public final ConstraintLayout rootLayout;

  /**
   * Starts at -1 so that every bit reads as dirty until invalidateAll narrows it to 0x1 at the end
   * of construction.
   */
  public long dirtyFlags = -1;

  public ColorSelectBinding(DataBindingComponent bindingComponent, View root) {
    // 8 is the slot count: the root plus the seven mapped views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, includes, viewIdMap));
  }

  public ColorSelectBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
        , (com.zenrimex.cyvabex.view.doodle.ColorSelectCustomLayout) bindings[6]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
        , (android.widget.EditText) bindings[4]
        , (com.zenrimex.cyvabex.view.doodle.ColorSelectRelativeLayout) bindings[5]
        , (android.widget.TextView) bindings[3]
        , (com.zenrimex.cyvabex.view.doodle.ColorSelectViewPagerLayout) bindings[7]
    );
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    // Clears the root's own tag and then stores this binding as the root tag, so ViewDataBinding
    // can find the binding again from its root view.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Only bit 0x1 is used, and the lock keeps this write apart from the read-and-clear in
      // executeBindings.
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
    // Reports every variable id as accepted but stores no value.
    return true;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      // There is nothing to bind, so the pass only resets the flags, which makes
      // hasPendingBindings false until the next invalidateAll.
      this.dirtyFlags = 0;
    }
  }
}
