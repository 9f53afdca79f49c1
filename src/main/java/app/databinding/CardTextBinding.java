/*
 * Binds a card layout holding five emoji text views and one vector text view. The first
 * constructor maps the inflated tree into seven slots, slot 0 being the card root; the second
 * passes slots 1 to 6 to the parent class in order and keeps the root. With no variables, the only
 * state is the dirty flag, which invalidateAll sets along with a rebind request and
 * executeBindings clears.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.res.ViewIds;

@SuppressWarnings("unchecked")
public class CardTextBinding extends EmojiTextBinding {
  @Nullable
  public static final ViewDataBinding.IncludedLayouts includedLayouts = null;

  /**
   * Slots 1 to 6 follow the parent constructor's argument order, so moving an entry here changes
   * which view each parent field receives.
   */
  @Nullable
  public static final SparseIntArray viewIdIndex = new SparseIntArray();
  static {
    viewIdIndex.put(ViewIds.k5, 1);
    viewIdIndex.put(ViewIds.l5, 2);
    viewIdIndex.put(ViewIds.m5, 3);
    viewIdIndex.put(ViewIds.n5, 4);
    viewIdIndex.put(ViewIds.o5, 5);
    viewIdIndex.put(ViewIds.r9, 6);
  }
  @NonNull
  public final CardView root;

  public CardTextBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, includedLayouts, viewIdIndex));
  }
  public CardTextBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.emoji.widget.EmojiAppCompatTextView) bindings[1]
        , (androidx.emoji.widget.EmojiAppCompatTextView) bindings[2]
        , (androidx.emoji.widget.EmojiAppCompatTextView) bindings[3]
        , (androidx.emoji.widget.EmojiAppCompatTextView) bindings[4]
        , (androidx.emoji.widget.EmojiAppCompatTextView) bindings[5]
        , (com.zenrimex.cyvabex.view.VectorCompatTextView) bindings[6]
        );
    this.root = (androidx.cardview.widget.CardView) bindings[0];
    // Clears the tag mapBindings used on the root so the view's tag is free once binding is set
    // up.
    this.root.setTag(null);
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
      // Any variable id is reported as handled, and the value is dropped.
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
