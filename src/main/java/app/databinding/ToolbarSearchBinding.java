/*
 * Binds the toolbar-and-search layout to fields. The mapper fills a four-slot array: slot 0 is the
 * root, slots 1 to 3 are the toolbar, the search view and the pinned-header list. This class keeps
 * the root and passes the other three to the parent class in reverse slot order. With no bound
 * expressions, the dirty flags only record whether a rebind has run since the last invalidation.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.res.ViewIds;

import com.zenrimex.cyvabex.view.PinnedHeaderListView;

public class ToolbarSearchBinding extends FragmentNavCountryListBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the three view ids to slots 1 to 3; slot 0 is the root, so mapBindings is given 4
     * slots.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.toolbar, 1);
        sViewsWithIds.put(ViewIds.searchView, 2);
        sViewsWithIds.put(ViewIds.pinnedListView, 3);
    }

    // views
    public final ConstraintLayout rootLayout;

    /**
     * Starts with all bits set, so the binding counts as pending before the first rebind.
     */
    public long mDirtyFlags = -1L;
    public ToolbarSearchBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    public ToolbarSearchBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The parent expects list, search view, then toolbar, so slots are passed as 3, 2, 1; each
        // cast must match that slot's view type.
        super(bindingComponent, root, 0
            , (PinnedHeaderListView) bindings[3]
            , (SearchView) bindings[2]
            , (Toolbar) bindings[1]
        );
        // The root is not a parent constructor argument, so this class keeps it and clears its
        // binding tag.
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets the single flag 0x1 and schedules a rebind; executeBindings will only clear
                // it.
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

    /**
     * Returns true for any variable id without storing it; no binding here reads a variable.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        // Clears the flags under the shared lock so hasPendingBindings then reports false.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
