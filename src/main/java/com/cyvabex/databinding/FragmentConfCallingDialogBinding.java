/*
 * Binds the conference calling dialog layout: a frame container, a title bar wrapped in its own
 * binding class, a RecyclerView and a join button. mapBindings fills a five-slot array from the
 * root. The constructor casts slots 1, 3 and 4 directly and turns slot 2 into a
 * LayoutConfCallingTitleBarBinding. No variables exist, so invalidateAll and executeBindings only
 * raise and clear the single dirty bit.
 */
package com.cyvabex.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cyvabex.R;

import app.databinding.LayoutConfCallingTitleBarBinding;

/**
 * Binding of layout fragment_conf_calling_dialog: the views that its screen reads.
 */
public class FragmentConfCallingDialogBinding extends ViewDataBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Only slots 1, 3 and 4 are listed here. Slot 2 has no entry in this table, but the
        // constructor still reads that slot for the title bar.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.content, 1);
        sViewsWithIds.put(R.id.recyclerView, 3);
        sViewsWithIds.put(R.id.btnJoin, 4);
    }

    @NonNull
    public final FrameLayout content;

    @NonNull
    public final LayoutConfCallingTitleBarBinding titleBar;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final AppCompatTextView btnJoin;

    /**
     * 0x1L asks for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public FragmentConfCallingDialogBinding(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    public FragmentConfCallingDialogBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        super(bindingComponent, root, 0);
        this.content = (FrameLayout) bindings[1];
        // When slot 2 holds a view, a title bar binding is created from it with bind. When the
        // slot is empty, titleBar stays null.
        this.titleBar = bindings[2] != null ? LayoutConfCallingTitleBarBinding.bind((View) bindings[2]) : null;
        this.recyclerView = (RecyclerView) bindings[3];
        this.btnJoin = (AppCompatTextView) bindings[4];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // Marks the binding dirty and asks for a rebind, so hasPendingBindings reports true until
        // the first executeBindings runs.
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variable ids are recognised, so false is returned for all of them.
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
