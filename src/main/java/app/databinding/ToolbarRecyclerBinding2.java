/*
 * Binds a screen with a toolbar and a list, whose one bound effect is to disable the item animator
 * of its RecyclerView. Four slots are mapped from a single root view: the ConstraintLayout root
 * and the RecyclerView by tag, and the toolbar and its action view by id. The constructor passes
 * slots 1 to 3 to ToolbarListBinding, keeps slot 0 as root, clears the two tags and calls
 * invalidateAll. The resulting bit 0x1 makes executeBindings call
 * BindingAdapters.disableItemAnimator.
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

public class ToolbarRecyclerBinding2 extends ToolbarListBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        // Only slots 2 and 3 are found by id; slots 0 and 1 rely on binding tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.toolbar, 2);
        sViewsWithIds.put(ViewIds.toolbarAction, 3);
    }

    @NonNull
    public final ConstraintLayout root;

    public ToolbarRecyclerBinding2(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 4 covers slots 0 to 3, which the other constructor reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, includes, sViewsWithIds));
    }

    public ToolbarRecyclerBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (androidx.recyclerview.widget.RecyclerView) bindings[1]
                , (com.google.android.material.appbar.MaterialToolbar) bindings[2]
                , (com.zenrimex.cyvabex.view.VectorCompatTextView) bindings[3]
        );
        // The root is slot 0, which the superclass does not receive, so it is stored here.
        this.root = (ConstraintLayout) bindings[0];
        this.root.setTag(null);
        this.recyclerView.setTag(null);
        // Here root names the constructor's View parameter, which shadows the ConstraintLayout
        // field of the same name.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Bit 0x1 is the only flag this class reads, so resetting the flags to it marks
                // all work as pending.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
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
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        if ((dirtyFlags & 0x1L) != 0) {
            // Bit 0x1 comes only from invalidateAll, so the animator is disabled once after each
            // invalidation.
            BindingAdapters.disableItemAnimator(this.recyclerView, getRoot().getContext());
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
