/*
 * Binds a pull-to-refresh list screen. The refresh layout, recycler view and toolbar from slots 1
 * to 3 go to the ListToolbarBinding5 base, and the root container is kept here. There are no
 * variables, so the only rebind work follows a full invalidation: the recycler's change animations
 * are turned off and the refresh indicator gets a color read from resources through the root
 * view's context.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.MaterialToolbar;

import app.binding.BindingAdapters;
import app.res.ResourceIdsPrimary;
import app.res.ViewIds;
import app.util2.DensityUtils;

public class SwipeRefreshBinding extends ListToolbarBinding5 {

    public static final IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds;

    public final ConstraintLayout rootLayout;

    public long mDirtyFlags = -1L;

    static {
        sViewsWithIds = new SparseIntArray();
        // Only the toolbar is found by id; slots 0 to 2 come from layout tags, which the
        // constructor clears.
        sViewsWithIds.put(ViewIds.toolbar, 3);
    }

    public SwipeRefreshBinding(DataBindingComponent bindingComponent, View root) {
        // There are 4 slots: root container, refresh layout, recycler view and toolbar.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    public SwipeRefreshBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0,
                (RecyclerView) bindings[2], (SwipeRefreshLayout) bindings[1], (MaterialToolbar) bindings[3]);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.recyclerView.setTag(null);
        this.refreshLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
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
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // This stays 0 unless bit 0x1 is set, and it is only used under that same condition.
        int refreshColorCompat = 0;
        if ((dirtyFlags & 0x1L) != 0) {
            // The color is resolved through the root view's context, so it follows that context's
            // resources.
            refreshColorCompat = DensityUtils.getColor(getRoot().getContext(), ResourceIdsPrimary.refreshColor);
        }
        if ((dirtyFlags & 0x1L) != 0) {
            // Both adapter calls run once per full invalidation, which is the state the
            // constructor leaves.
            BindingAdapters.setChangeAnimationsEnabled(this.recyclerView, false);
            BindingAdapters.setRefreshColor(this.refreshLayout, refreshColorCompat);
        }
    }

}
