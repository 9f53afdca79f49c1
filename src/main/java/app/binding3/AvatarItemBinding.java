/*
 * Concrete binding for an avatar row whose root is a ConstraintLayout. It maps the row's views
 * into an array, hands four of them to AvatarContentBinding and keeps the root itself. The layout
 * binds no variables, so mDirtyFlags only records whether a rebind was requested: invalidateAll
 * sets bit 0x1, hasPendingBindings tests it and executeBindings clears it.
 */
package app.binding3;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class AvatarItemBinding extends AvatarContentBinding {
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Each id maps to its slot in the array mapBindings builds; slot 0 is the root, so these ids
    // fill slots 1 to 4.
    sViewsWithIds.put(ids.ResourceIds.divider, 1);
    sViewsWithIds.put(ids.ResourceIds.avatar, 2);
    sViewsWithIds.put(ids.ResourceIds.nameText, 3);
    sViewsWithIds.put(ids.ResourceIds.detailText, 4);
  }

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

  public AvatarItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The size 5 is one more than the highest slot, so bindings[4] exists.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }
  public AvatarItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the base constructor's parameter order, not slot order, so the divider from
    // slot 1 is passed second, after the avatar from slot 2.
    super(bindingComponent, root, 0
        , (com.zenrimex.cyvabex.view.AvatarView) bindings[2]
        , (android.view.View) bindings[1]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
        );
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    // setRootTag attaches this binding to the root view after the root's own tag is cleared.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Written under the object lock because a long write is not guaranteed atomic and
        // hasPendingBindings may read it from another thread.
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
    // Returns true for any id without storing anything, as this class has no variable fields.
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void executeBindings() {
    // Clearing the flag is the whole pass; there are no expressions to evaluate.
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  public long mDirtyFlags = 0xffffffffffffffffL;
}
