/*
 * Binds a profile toolbar whose title, phone line and right-side text depend on whether
 * StoreChannel reports kids mode. Only slot 4 is found by id; slots 1 to 3 come from binding tags,
 * which the constructor clears once mapping is done. On each full rebind, executeBindings picks
 * the mode, reads either the phone or the parent phone from JTProfileManager, and sets the toolbar
 * title and both texts from string resources chosen by the same mode test.
 */
package app.databinding;

import android.content.res.Resources;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.res.StringIds;
import app.res.ViewIds;
import app.util2.StoreChannel;

import com.zenrimex.cyvabex.profile.JTProfileManager;

@SuppressWarnings("unchecked")
public class ProfileToolbarBinding extends ToolbarTextBinding {
  @Nullable
  public static final ViewDataBinding.IncludedLayouts includedLayouts = null;

  @Nullable
  public static final SparseIntArray viewIdIndex = new SparseIntArray();
  static {
    // The array has five slots: 0 for the root, 1 to 3 located by tag, and 4 by this id.
    viewIdIndex.put(ViewIds.Ci, 4);
  }
  @NonNull
  public final ConstraintLayout root;

  public ProfileToolbarBinding(@NonNull DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, includedLayouts, viewIdIndex));
  }
  public ProfileToolbarBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.appcompat.widget.Toolbar) bindings[1]
        , (com.zenrimex.cyvabex.view.VectorCompatTextView) bindings[2]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
        );
    this.root = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.root.setTag(null);
    this.toolbar.setTag(null);
    this.titleText.setTag(null);
    this.rightText.setTag(null);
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
    long dirtyFlags = 0;
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    // mark which variant of the values is needed
    if ((dirtyFlags & 0x1L) != 0) {
      if (StoreChannel.isKidsMode()) {
        dirtyFlags = dirtyFlags | 0x4L | 0x10L | 0x40L;
      } else {
        dirtyFlags = dirtyFlags | 0x2L | 0x8L | 0x20L;
      }
    }
    String phoneText = null;
    // Each phone lookup runs only when its bit was set, so the other value stays null and is not
    // fetched.
    String phone = (dirtyFlags & 0x20L) != 0 ? JTProfileManager.getInstance().getPhone() : null;
    String parentPhone = (dirtyFlags & 0x40L) != 0 ? JTProfileManager.getInstance().getParentPhone() : null;
    if ((dirtyFlags & 0x1L) != 0) {
      phoneText = StoreChannel.isKidsMode() ? parentPhone : phone;
    }
    if ((dirtyFlags & 0x1L) != 0) {
      Resources toolbarResources;
      int titleId;
      if (StoreChannel.isKidsMode()) {
        toolbarResources = this.toolbar.getResources();
        titleId = StringIds.Sl;
      } else {
        toolbarResources = this.toolbar.getResources();
        titleId = StringIds.da;
      }
      // The toolbar title and the right text are resolved from string resources on every full
      // rebind, using the same mode test as the phone choice.
      this.toolbar.setTitle(toolbarResources.getString(titleId));
      // TextViewBindingAdapter.setText skips the update when the new text equals what the view
      // already shows.
      TextViewBindingAdapter.setText(this.titleText, phoneText);
      Resources rightTextResources;
      int rightTextId;
      if (StoreChannel.isKidsMode()) {
        rightTextResources = this.rightText.getResources();
        rightTextId = StringIds.sf;
      } else {
        rightTextResources = this.rightText.getResources();
        rightTextId = StringIds.tf;
      }
      TextViewBindingAdapter.setText(this.rightText, rightTextResources.getString(rightTextId));
    }
  }
  // dirty flag
  public long mDirtyFlags = 0xffffffffffffffffL;
}
