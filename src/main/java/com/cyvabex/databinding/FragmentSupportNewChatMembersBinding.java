/*
 * Gives the new-chat members screen typed references to its toolbar, its recycler and a nested
 * bottomBar binding, gathered once when the binding is built. mapBindings fills a four-slot array:
 * sViewsWithIds maps ids into slots 1 and 2, and slot 3 is read for the nested layout. The array
 * constructor casts the views, wraps slot 3, tags the root and marks the binding dirty.
 */
package com.cyvabex.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.zenrimex.cyvabex.R;

import app.databinding.LayoutNewChatActionsBinding;

/**
 * Binding of layout fragment_support_new_chat_members: the views that its screen reads.
 */
public class FragmentSupportNewChatMembersBinding extends ViewDataBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.recycler, 2);
    }

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final RecyclerView recycler;

    @NonNull
    public final LayoutNewChatActionsBinding bottomBar;

    /**
     * 0x1L asks for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public FragmentSupportNewChatMembersBinding(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    public FragmentSupportNewChatMembersBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        super(bindingComponent, root, 0);
        this.toolbar = (MaterialToolbar) bindings[1];
        this.recycler = (RecyclerView) bindings[2];
        // Slot 3 is wrapped with LayoutNewChatActionsBinding.bind only when it holds a view. When
        // it is null, bottomBar stays null, so code using it should check first.
        this.bottomBar = bindings[3] != null ? LayoutNewChatActionsBinding.bind((View) bindings[3]) : null;
        ((View) bindings[0]).setTag(null);
        // Stores this binding in the root view's tag, so the library can find it from the view
        // later.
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

    /**
     * Returns false for any id, because this layout has no variables to accept.
     */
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
        // The flags are read and zeroed together under the lock, so a flag set by another thread
        // between the two steps is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
