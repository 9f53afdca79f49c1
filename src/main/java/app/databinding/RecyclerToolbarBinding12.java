/*
 * Binds a toolbar and a recycler view under a ConstraintLayout root. It uses the same base as
 * LinearRecyclerBinding, so either layout gives callers the same list and toolbar fields. The
 * constructor maps three slots, clears the root tag, tags the root and invalidates.
 * executeBindings just zeroes dirtyFlags and binds nothing.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import app.res.ViewIds;

public class RecyclerToolbarBinding12 extends RecyclerToolbarBinding10 {

    public static final IncludedLayouts includedLayouts;
    public static final SparseIntArray viewsWithIds;
    static {
        includedLayouts = null;
        viewsWithIds = new SparseIntArray();
        // The root sits at slot 0 and the two ids at slots 1 and 2.
        viewsWithIds.put(ViewIds.toolbar, 1);
        viewsWithIds.put(ViewIds.recyclerView, 2);
    }
    /**
     * Starts as all ones; the constructor's invalidateAll immediately replaces it with 0x1.
     */
    public long dirtyFlags = -1L;
    // views
    public final ConstraintLayout rootLayout;

    public RecyclerToolbarBinding12(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, includedLayouts, viewsWithIds));
    }
    public RecyclerToolbarBinding12(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Overwrites whatever bits were pending with 0x1 and schedules a pass that only clears it.
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so this never asks for a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }
}
