/*
 * Binds a list screen whose only dynamic work is styling its RecyclerView. The constructor maps
 * the inflated views into a five-slot array, hands them to the base class and marks everything
 * dirty. The next scheduled pass of executeBindings then applies the list style once. Dirty state
 * lives in one bit of mDirtyFlags, guarded by this object's lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cyvabex.view.JTConstraintLayout;

import app.binding.BindingAdapters;
import app.res.ViewIds;

public class ChatListBindingImpl extends RecyclerPageBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // These views have ids but no binding expressions. Each id maps to its slot in the
        // bindings array: toolbar to index 2, header to 3 and container to 4.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.toolbar, 2);
        sViewsWithIds.put(ViewIds.headerLayout, 3);
        sViewsWithIds.put(ViewIds.containerLayout, 4);
    }
    /**
     * Starts with all bits set; the constructor's invalidateAll replaces it with 0x1, the only bit
     * this class reads.
     */
    public long mDirtyFlags = -1L;

    public ChatListBindingImpl(
            @Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    public ChatListBindingImpl(
            DataBindingComponent bindingComponent,
            View root,
            Object[] bindings) {
        super(bindingComponent, root, 0
                , (JTConstraintLayout) bindings[0]
                , (FrameLayout) bindings[4]
                , (RecyclerView) bindings[1]
                , (LinearLayout) bindings[3]
                , (Toolbar) bindings[2]
        );
        // mapBindings needed these tags only to locate the views, so they are cleared after
        // mapping.
        this.rootLayout.setTag(null);
        this.recyclerView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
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
        // The flags are copied and cleared under the lock, so a change that arrives during the
        // pass sets bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        if ((dirtyFlags & 0x1L) != 0) {
            BindingAdapters.applyListStyle(recyclerView, getRoot().getContext());
        }
    }
}
