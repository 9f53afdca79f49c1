/*
 * Concrete binding for a profile card whose root is a MaterialCardView. It maps sixteen views into
 * an array, passes fifteen of them to ProfileContentBinding and keeps the root as cardView. The
 * layout has no variables or expressions, so mDirtyFlags only records a pending rebind:
 * invalidateAll sets bit 0x1, hasPendingBindings tests for any set bit and executeBindings clears
 * it.
 */
package app.binding3;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ProfileCardBinding extends ProfileContentBinding {
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // These ids fill slots 1 to 15 in the listed order; slot 0 is the root, which mapBindings
    // places without an id entry.
    sViewsWithIds.put(ids.ResourceIds.profileTopView, 1);
    sViewsWithIds.put(ids.ResourceIds.avatar, 2);
    sViewsWithIds.put(ids.ResourceIds.nameText, 3);
    sViewsWithIds.put(ids.ResourceIds.profileDetailText, 4);
    sViewsWithIds.put(ids.ResourceIds.avatarBarrier, 5);
    sViewsWithIds.put(ids.ResourceIds.profileIcon, 6);
    sViewsWithIds.put(ids.ResourceIds.profileLabel, 7);
    sViewsWithIds.put(ids.ResourceIds.cardScroll, 8);
    sViewsWithIds.put(ids.ResourceIds.firstCard, 9);
    sViewsWithIds.put(ids.ResourceIds.firstCardText, 10);
    sViewsWithIds.put(ids.ResourceIds.secondCard, 11);
    sViewsWithIds.put(ids.ResourceIds.thirdCard, 12);
    sViewsWithIds.put(ids.ResourceIds.thirdCardText, 13);
    sViewsWithIds.put(ids.ResourceIds.fourthCard, 14);
    sViewsWithIds.put(ids.ResourceIds.fourthCardText, 15);
  }

  @NonNull
  public final com.google.android.material.card.MaterialCardView cardView;

  public ProfileCardBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 16 is one more than the highest slot, 15, so every mapped view fits the array.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
  }
  public ProfileCardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slots are passed in the base constructor's parameter order, not slot order: the avatar from
    // slot 2 comes first and profileTopView from slot 1 last. A mismatched index would pass the
    // wrong view, throwing ClassCastException where the types differ.
    super(bindingComponent, root, 0
        , (com.zenrimex.cyvabex.view.AvatarView) bindings[2]
        , (androidx.constraintlayout.widget.Barrier) bindings[5]
        , (android.widget.HorizontalScrollView) bindings[8]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[6]
        , (com.google.android.material.card.MaterialCardView) bindings[12]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[13]
        , (com.google.android.material.card.MaterialCardView) bindings[14]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[15]
        , (com.google.android.material.card.MaterialCardView) bindings[11]
        , (com.google.android.material.card.MaterialCardView) bindings[9]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
        , (android.view.View) bindings[1]
        );
    // The root itself is slot 0 and is kept here rather than in the base class.
    this.cardView = (com.google.android.material.card.MaterialCardView) bindings[0];
    this.cardView.setTag(null);
    setRootTag(root);
    // Called last, so the rebind it schedules runs with cardView already assigned.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Set under the lock because a 64-bit write is not guaranteed atomic and may race with
        // hasPendingBindings.
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Any set bit counts as pending, including the all-ones value the field starts with.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Returns true for any id even though nothing is stored.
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
      // With no expressions, clearing the flag completes the pass.
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  public long mDirtyFlags = 0xffffffffffffffffL;
}
