/*
 * Binds a toolbar layout with three JTFlipTextView views, several text and image views, two Space
 * views and a plain View, and applies one adapter to the title text. The first constructor maps
 * the inflated tree into 18 slots; the second hands slots 1 to 17 to the parent class and keeps
 * slot 0 as the constraint root. executeBindings reads and clears the dirty flag under the lock
 * and calls BindingAdapters.strikeThroughText on the title only when bit 0x1 was set, which
 * invalidateAll ensures. So the adapter runs on the first rebind and after each later
 * invalidateAll.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.binding.BindingAdapters;
import app.res.ViewIds;

@SuppressWarnings("unchecked")
public class FlipTextToolbarBinding extends BaseFlipTextToolbarBinding {
  @Nullable
  public static final ViewDataBinding.IncludedLayouts includedLayouts = null;

  /**
   * Slots start at 2 here: slot 1 is not found by id, so mapBindings fills it from a view's
   * binding tag instead.
   */
  @Nullable
  public static final SparseIntArray viewIdIndex = new SparseIntArray();
  static {
    viewIdIndex.put(ViewIds.C7, 2);
    viewIdIndex.put(ViewIds.Tf, 3);
    viewIdIndex.put(ViewIds.C8, 4);
    viewIdIndex.put(ViewIds.Pe, 5);
    viewIdIndex.put(ViewIds.ah, 6);
    viewIdIndex.put(ViewIds.k6, 7);
    viewIdIndex.put(ViewIds.Gg, 8);
    viewIdIndex.put(ViewIds.l6, 9);
    viewIdIndex.put(ViewIds.Hg, 10);
    viewIdIndex.put(ViewIds.m6, 11);
    viewIdIndex.put(ViewIds.Tg, 12);
    viewIdIndex.put(ViewIds.Oe, 13);
    viewIdIndex.put(ViewIds.Mi, 14);
    viewIdIndex.put(ViewIds.w2, 15);
    viewIdIndex.put(ViewIds.Ag, 16);
    viewIdIndex.put(ViewIds.Ei, 17);
  }
  @NonNull
  public final ConstraintLayout rootLayout;

  public FlipTextToolbarBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 18, includedLayouts, viewIdIndex));
  }
  public FlipTextToolbarBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.view.View) bindings[15]
        , (com.zenrimex.cyvabex.view.JTFlipTextView) bindings[7]
        , (com.zenrimex.cyvabex.view.JTFlipTextView) bindings[9]
        , (com.zenrimex.cyvabex.view.JTFlipTextView) bindings[11]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
        , (android.widget.Space) bindings[13]
        , (android.widget.Space) bindings[5]
        , (com.google.android.material.appbar.MaterialToolbar) bindings[3]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[16]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[12]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[17]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[14]
        );
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    // Clears the title text's binding tag now that mapping is done.
    this.titleText.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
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
  public boolean setVariable(int variableId, @Nullable Object variable) {
      boolean variableSet = true;
    return variableSet;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void executeBindings() {
    // Copies the flags locally and resets them inside the lock, so a rebind request that arrives
    // while views are updated sets a fresh bit rather than being lost.
    long dirtyFlags = 0;
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    if ((dirtyFlags & 0x1L) != 0) {
      BindingAdapters.strikeThroughText(this.titleText, getRoot().getContext());
    }
  }
  // dirty flag
  public long mDirtyFlags = 0xffffffffffffffffL;
}
