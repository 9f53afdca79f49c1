/*
 * Binds a layout with a RecyclerView and a Toolbar that has no binding variables. Its only binding
 * work turns off the list's change animations through BindingAdapters, in the first
 * executeBindings after construction and after any later invalidateAll. The toolbar is found
 * through the id map, while the root and the list come from binding tags.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.BindingAdapters;
import app.res.ViewIds;

public class ListToolbarBinding4 extends RecyclerToolbarBinding10 {
  public static final ViewDataBinding.IncludedLayouts includes = null;

  public static final SparseIntArray viewIdMap = new SparseIntArray();

  static {
    // The toolbar goes to slot 2, and slot 0 (root) and slot 1 (RecyclerView) are filled from
    // binding tags.
    viewIdMap.put(ViewIds.toolbar, 2);
  }

  public final LinearLayout rootLayout;

  public long dirtyFlags = -1;

  public ListToolbarBinding4(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, includes, viewIdMap));
  }

  public ListToolbarBinding4(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (RecyclerView) bindings[1]
        , (Toolbar) bindings[2]
    );
    this.rootLayout = (LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    // Clears the tags read by mapBindings now that the views are held in fields.
    this.recyclerView.setTag(null);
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
      // 0x1 is the only bit ever set, so this runs once per invalidateAll and is never triggered
      // by setVariable, which stores nothing.
      BindingAdapters.setChangeAnimationsEnabled(this.recyclerView, false);
    }
  }

}
