/*
 * Concrete binding for a card layout whose root is a LinearLayout. It maps the views into a
 * four-slot array, passes the card, icon and label to CardContentBinding and keeps the root as
 * layout. With no variables, mDirtyFlags only marks a pending rebind: invalidateAll sets bit 0x1,
 * hasPendingBindings tests it and executeBindings clears it.
 */
package app.binding3;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class CardLayoutBinding extends CardContentBinding {
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Slot numbers follow these ids: card 1, label 2, icon 3; slot 0 is the root.
    sViewsWithIds.put(ids.ResourceIds.card, 1);
    sViewsWithIds.put(ids.ResourceIds.cardLabel, 2);
    sViewsWithIds.put(ids.ResourceIds.cardIcon, 3);
  }

  @NonNull
  public final android.widget.LinearLayout layout;

  public CardLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The size 4 is one more than the highest slot, 3.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  public CardLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The icon comes from slot 3 and the label from slot 2; the order matches the base parameters,
    // not the slots.
    super(bindingComponent, root, 0
        , (com.google.android.material.card.MaterialCardView) bindings[1]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
        );
    this.layout = (android.widget.LinearLayout) bindings[0];
    this.layout.setTag(null);
    setRootTag(root);
    // Runs after layout is assigned, so the rebind it schedules sees every field set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // The write is guarded by the lock, as a long write is not guaranteed atomic.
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
    // Reports success for any variable id without storing a value.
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
