/*
 * Binds a layout of a root FrameLayout holding a MaterialToolbar, with no variables. mapBindings
 * fills two slots, both views go to the base class, and the rebind cycle only sets and clears one
 * dirty bit.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.res.ViewIds;

public class ToolbarFrameBinding2 extends BaseToolbarBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The toolbar is found by id into slot 1. Slot 0 is the root frame, so two slots are
        // mapped.
        sViewsWithIds.put(ViewIds.toolbar, 1);
    }
    public long mDirtyFlags = -1L;

    public ToolbarFrameBinding2(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    public ToolbarFrameBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[0]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[1]
            );
        // Only the frame's tag is cleared, because the toolbar is found by id rather than by a
        // mapping tag.
        this.frame.setTag(null);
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Reports every id as set, although no variable is stored.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        // Nothing is bound, so executing just clears the flag that hasPendingBindings reads.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
