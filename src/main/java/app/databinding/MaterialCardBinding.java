/*
 * Binds a card screen made of a text view, a MaterialCardView, an included layout and a
 * RecyclerView, with no binding variables. Its one binding step, setViewVisible on the text view,
 * runs in the first executeBindings after construction and after any later invalidateAll.
 * setVariable and onFieldChange set no flag, so they never cause a rebind.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.binding.BindingAdapters;
import app.res.ViewIds;

public class MaterialCardBinding extends CardListBinding {
  public static final ViewDataBinding.IncludedLayouts includes = null;

  public static final SparseIntArray viewIdMap = new SparseIntArray();

  static {
    // The include, card and list take slots 3 to 5 by id, while the root (0), content layout (1)
    // and text view (2) come from binding tags.
    viewIdMap.put(ViewIds.includedLayout, 3);
    viewIdMap.put(ViewIds.cardView, 4);
    viewIdMap.put(ViewIds.recyclerView, 5);
  }

  public final ConstraintLayout rootLayout;

  @NonNull
  public final android.widget.RelativeLayout contentLayout;

  public long dirtyFlags = -1;

  public MaterialCardBinding(DataBindingComponent bindingComponent, View root) {
    // Six slots: the three tagged views plus the three mapped by id.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, includes, viewIdMap));
  }

  public MaterialCardBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
        , (com.google.android.material.card.MaterialCardView) bindings[4]
        , bindings[3] != null ? IncludeBinder.bind((android.view.View) bindings[3]) : null
        , (androidx.recyclerview.widget.RecyclerView) bindings[5]
    );
    // Clears the tags read by mapBindings on the text view, root and content layout.
    this.textView.setTag(null);
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.contentLayout = (android.widget.RelativeLayout) bindings[1];
    this.contentLayout.setTag(null);
    setRootTag(root);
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
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    if ((dirtyFlags & 0x1L) != 0) {
      // Runs only when bit 0x1, set by invalidateAll, is present.
      BindingAdapters.setViewVisible(this.textView, getRoot().getContext());
    }
  }

}
