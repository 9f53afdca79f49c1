/*
 * Gives typed access to ten views of one inflated layout and keeps a single dirty-flag word for
 * the data-binding rebind cycle. The two-argument constructor has mapBindings walk the view tree
 * and fill an 11-slot array. The array constructor then casts slots 1 to 10 into fields in the
 * order fixed by sViewsWithIds. invalidateAll sets the flag and schedules a rebind,
 * executeBindings later clears it, and hasPendingBindings reports whether it is still set. No
 * variables or observable fields exist, so setVariable and onFieldChange refuse everything.
 */
package com.cyvabex.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.view.VectorCompatTextView;

/**
 * Binding of layout fragment_support_theme_preview: the views that its screen reads.
 */
public class FragmentSupportThemePreviewBinding extends ViewDataBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Maps each view's resource id to its slot in the bindings array. Slot 0 belongs to the
        // root, so the numbering starts at 1 and must stay dense up to 10.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.primaryIcon1, 2);
        sViewsWithIds.put(R.id.primaryIcon2, 3);
        sViewsWithIds.put(R.id.primaryIcon3, 4);
        sViewsWithIds.put(R.id.secondaryIcon1, 5);
        sViewsWithIds.put(R.id.secondaryIcon2, 6);
        sViewsWithIds.put(R.id.secondaryIcon3, 7);
        sViewsWithIds.put(R.id.recyclerView, 8);
        sViewsWithIds.put(R.id.lightButton, 9);
        sViewsWithIds.put(R.id.darkButton, 10);
    }

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final AppCompatImageView primaryIcon1;

    @NonNull
    public final AppCompatImageView primaryIcon2;

    @NonNull
    public final AppCompatImageView primaryIcon3;

    @NonNull
    public final AppCompatImageView secondaryIcon1;

    @NonNull
    public final AppCompatImageView secondaryIcon2;

    @NonNull
    public final AppCompatImageView secondaryIcon3;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final VectorCompatTextView lightButton;

    @NonNull
    public final VectorCompatTextView darkButton;

    /**
     * 0x1L asks for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public FragmentSupportThemePreviewBinding(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // The 11 is the root plus the ten ids above. Adding an id to sViewsWithIds without raising
        // this count leaves the new slot outside the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    public FragmentSupportThemePreviewBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        super(bindingComponent, root, 0);
        // Each cast depends on both the slot number in sViewsWithIds and the view class in the
        // layout. If either changes, it throws ClassCastException here.
        this.toolbar = (MaterialToolbar) bindings[1];
        this.primaryIcon1 = (AppCompatImageView) bindings[2];
        this.primaryIcon2 = (AppCompatImageView) bindings[3];
        this.primaryIcon3 = (AppCompatImageView) bindings[4];
        this.secondaryIcon1 = (AppCompatImageView) bindings[5];
        this.secondaryIcon2 = (AppCompatImageView) bindings[6];
        this.secondaryIcon3 = (AppCompatImageView) bindings[7];
        this.recyclerView = (RecyclerView) bindings[8];
        this.lightButton = (VectorCompatTextView) bindings[9];
        this.darkButton = (VectorCompatTextView) bindings[10];
        ((View) bindings[0]).setTag(null);
        // Stores this binding on the root view so DataBindingUtil.getBinding can find it from the
        // root later.
        setRootTag(root);
        // Replaces the initial -1L with the single full-rebind bit and schedules the first
        // executeBindings pass.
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
            // Any set bit counts as pending. For example, 0x1L after invalidateAll gives true, and
            // 0 after executeBindings gives false.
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
            // The read and the reset share the lock that invalidateAll takes, so the flag cannot
            // be half-updated while another thread invalidates.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
