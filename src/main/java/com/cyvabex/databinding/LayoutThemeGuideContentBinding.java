/*
 * Gives typed access to twelve views of an inflated layout: text views, image views and two
 * RecyclerViews, with no toolbar among them. mapBindings collects them into a 13-slot array. The
 * array constructor casts slots 1 to 12 into fields in the order fixed by sViewsWithIds. The only
 * state beyond the views is a dirty flag: invalidateAll raises it and schedules a rebind,
 * executeBindings clears it, and hasPendingBindings reads it. No variable or observable field
 * exists, so setVariable and onFieldChange refuse every call.
 */
package com.cyvabex.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cyvabex.R;

/**
 * Binding of layout layout_theme_guide_content: the views that its screen reads.
 */
public class LayoutThemeGuideContentBinding extends ViewDataBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Ids take slots 1 to 12, and slot 0 is kept for the root. The first mapped view here is a
        // text view rather than a toolbar.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tvTitleCute, 1);
        sViewsWithIds.put(R.id.previewImage1, 2);
        sViewsWithIds.put(R.id.previewImage2, 3);
        sViewsWithIds.put(R.id.previewImage3, 4);
        sViewsWithIds.put(R.id.ivScrollCute, 5);
        sViewsWithIds.put(R.id.rvTabsCute, 6);
        sViewsWithIds.put(R.id.previewImageA, 7);
        sViewsWithIds.put(R.id.previewImageB, 8);
        sViewsWithIds.put(R.id.previewImageC, 9);
        sViewsWithIds.put(R.id.ivScrollMixed, 10);
        sViewsWithIds.put(R.id.rvTabsClassic, 11);
        sViewsWithIds.put(R.id.btnGo, 12);
    }

    @NonNull
    public final AppCompatTextView tvTitleCute;

    @NonNull
    public final AppCompatImageView previewImage1;

    @NonNull
    public final AppCompatImageView previewImage2;

    @NonNull
    public final AppCompatImageView previewImage3;

    @NonNull
    public final AppCompatImageView ivScrollCute;

    @NonNull
    public final RecyclerView rvTabsCute;

    @NonNull
    public final AppCompatImageView previewImageA;

    @NonNull
    public final AppCompatImageView previewImageB;

    @NonNull
    public final AppCompatImageView previewImageC;

    @NonNull
    public final AppCompatImageView ivScrollMixed;

    @NonNull
    public final RecyclerView rvTabsClassic;

    @NonNull
    public final AppCompatTextView btnGo;

    /**
     * 0x1L asks for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public LayoutThemeGuideContentBinding(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // 13 equals the root plus the twelve mapped ids. Growing sViewsWithIds without raising
        // this count leaves the new slot outside the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }

    public LayoutThemeGuideContentBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // Passes 0 observable local fields, so no field listeners are registered.
        super(bindingComponent, root, 0);
        this.tvTitleCute = (AppCompatTextView) bindings[1];
        this.previewImage1 = (AppCompatImageView) bindings[2];
        this.previewImage2 = (AppCompatImageView) bindings[3];
        this.previewImage3 = (AppCompatImageView) bindings[4];
        this.ivScrollCute = (AppCompatImageView) bindings[5];
        this.rvTabsCute = (RecyclerView) bindings[6];
        this.previewImageA = (AppCompatImageView) bindings[7];
        this.previewImageB = (AppCompatImageView) bindings[8];
        this.previewImageC = (AppCompatImageView) bindings[9];
        this.ivScrollMixed = (AppCompatImageView) bindings[10];
        this.rvTabsClassic = (RecyclerView) bindings[11];
        // btnGo is cast to AppCompatTextView, not a button class. Changing its element type in the
        // layout to something that is not an AppCompatTextView breaks this cast.
        this.btnGo = (AppCompatTextView) bindings[12];
        ((View) bindings[0]).setTag(null);
        // Makes the binding retrievable from the root through DataBindingUtil.getBinding.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Sets the word to exactly 0x1L and schedules executeBindings to clear it.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true while 0x1L is set and false once executeBindings has zeroed it.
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
            // The flag is read and reset in one locked step shared with invalidateAll.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
