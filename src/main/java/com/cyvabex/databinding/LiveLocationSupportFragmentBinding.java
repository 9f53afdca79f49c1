/*
 * Exposes six views of an inflated layout as typed fields: a toolbar, an image view, a floating
 * action button, two sheet containers and a RecyclerView. mapBindings walks the view tree into a
 * 7-slot array, and the array constructor casts slots 1 to 6 by the order in sViewsWithIds. A
 * single dirty flag drives rebinding: invalidateAll sets it, executeBindings clears it, and
 * hasPendingBindings reports it. With no variables, setVariable and onFieldChange return false for
 * any input.
 */
package com.cyvabex.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenrimex.cyvabex.R;

/**
 * Binding of layout live_location_support_fragment: the views that its screen reads.
 */
public class LiveLocationSupportFragmentBinding extends ViewDataBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Maps six ids to slots 1 to 6, leaving slot 0 for the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.ivAddFriends, 2);
        sViewsWithIds.put(R.id.fabLocation, 3);
        sViewsWithIds.put(R.id.sheetContainer, 4);
        sViewsWithIds.put(R.id.sheetLayout, 5);
        sViewsWithIds.put(R.id.recyclerView, 6);
    }

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final AppCompatImageView ivAddFriends;

    @NonNull
    public final FloatingActionButton fabLocation;

    @NonNull
    public final FrameLayout sheetContainer;

    @NonNull
    public final LinearLayout sheetLayout;

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * 0x1L asks for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public LiveLocationSupportFragmentBinding(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // 7 is the root plus six ids, and it must track the size of sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    public LiveLocationSupportFragmentBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        super(bindingComponent, root, 0);
        // Casts follow slot numbers, so swapping two ids in sViewsWithIds would cast the wrong
        // views and throw ClassCastException.
        this.toolbar = (MaterialToolbar) bindings[1];
        this.ivAddFriends = (AppCompatImageView) bindings[2];
        this.fabLocation = (FloatingActionButton) bindings[3];
        this.sheetContainer = (FrameLayout) bindings[4];
        this.sheetLayout = (LinearLayout) bindings[5];
        this.recyclerView = (RecyclerView) bindings[6];
        ((View) bindings[0]).setTag(null);
        // Stores this binding on the root for lookup by DataBindingUtil.getBinding.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Overwrites the word with 0x1L, so the starting -1L never survives construction.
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reset under the lock, which makes hasPendingBindings return false until the next
            // invalidateAll.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
