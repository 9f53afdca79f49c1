/*
 * Binds a plan item whose root ConstraintLayout holds one label. mapBindings fills a 2-slot array;
 * the label at slot 1 goes to the superclass and the root at slot 0 becomes container.
 * executeBindings only clears mDirtyFlags, so binding never changes what the views show.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.res.ViewIds;

public class PlanItemBinding extends SingleTextBinding8 {
    /**
     * There are no included layouts, so mapBindings receives null here.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final ConstraintLayout container;
    public long mDirtyFlags = -1L;

    static {
        sViewsWithIds.put(ViewIds.labelText, 1);
    }

    public PlanItemBinding(DataBindingComponent bindingComponent, View root) {
        // Two slots: 0 for the root and 1 for the id-mapped label.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    public PlanItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (TextView) bindings[1]);
        this.container = (ConstraintLayout) bindings[0];
        this.container.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Every variable id is reported as set, though nothing is stored.
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // Clearing under the lock lets hasPendingBindings report false until invalidateAll
            // sets the flag to 1 again.
            this.mDirtyFlags = 0L;
        }
    }
}
