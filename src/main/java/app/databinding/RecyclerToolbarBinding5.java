/*
 * Binds a layout with a toolbar and a recycler view that has no variables and no expressions. The
 * constructors map the views, tag the root and schedule one rebind. The dirty-flag methods only
 * record whether that rebind has run, since executeBindings writes nothing to the views.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ViewIds;

public class RecyclerToolbarBinding5 extends RecyclerToolbarBinding4  {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Both views are found by id, at indices 1 and 2; index 0 is the root layout.
        sViewsWithIds.put(ViewIds.toolbar, 1);
        sViewsWithIds.put(ViewIds.recyclerView, 2);
    }
    public final ConstraintLayout rootLayout;
    public long dirtyFlags = -1L;

    public RecyclerToolbarBinding5(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    public RecyclerToolbarBinding5(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The recycler view comes before the toolbar, because the arguments follow the superclass
        // constructor order rather than index order.
        super(bindingComponent, root, 0
            , (RecyclerView) bindings[2]
            , (Toolbar) bindings[1]
        );
        // The root is kept as its own field because the superclass takes only the two child views.
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag; it stays set until executeBindings runs, so
                // hasPendingBindings reports true until then.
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
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        // With no expressions to evaluate, a rebind only clears the flag.
        synchronized(this) {
            dirtyFlags = 0;
        }
    }
}
