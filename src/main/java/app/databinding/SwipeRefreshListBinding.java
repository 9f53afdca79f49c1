/*
 * Binds a list screen with a LinearLayout root, a SwipeRefreshLayout in slot 1, and a toolbar and
 * a RecyclerView found by ID in slots 2 and 3. Its only binding work resolves a refresh indicator
 * color from the root's context. It applies that color to refreshLayout through
 * BindingAdapters.setRefreshColor on the pass after each full invalidation.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.binding.BindingAdapters;
import app.res.ResourceIdsPrimary;
import app.res.ViewIds;
import app.util2.DensityUtils;

public class SwipeRefreshListBinding extends RefreshListBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The toolbar and the recycler view have IDs but no expressions, so only their slots are
        // fixed here.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.toolbar, 2);
        sViewsWithIds.put(ViewIds.recyclerView, 3);
    }
    // views
    @NonNull
    public final LinearLayout mboundView0;

    public long mDirtyFlags = -0x1l;

    public SwipeRefreshListBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    public SwipeRefreshListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (RecyclerView) bindings[3]
            , (SwipeRefreshLayout) bindings[1]
            , (Toolbar) bindings[2]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // The tags mapBindings read from the root and refreshLayout are cleared, then this binding
        // is stored on the root.
        this.refreshLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1l;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
            // Any id is accepted and its value discarded; the layout declares no variables.
            return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Stays 0 unless bit 0x1 is set, in which case it is replaced before any use.
        int refreshColor = 0;

        if ((dirtyFlags & 0x1l) != 0) {
                // The color is looked up anew on every full pass, from
                // ResourceIdsPrimary.refreshIndicatorColor using the root's context.
                refreshColor = DensityUtils.getColor(getRoot().getContext(), ResourceIdsPrimary.refreshIndicatorColor);

                BindingAdapters.setRefreshColor(this.refreshLayout, refreshColor);
        }
    }
}
