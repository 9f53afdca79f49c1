/*
 * Gives the social-account screen typed access to its toolbar and four row containers. Two of
 * those rows also have a progress bar paired with an arrow image. mapBindings searches the root
 * once and fills a ten-slot array using the id-to-slot table, and the constructor casts slots 1
 * through 9 into the fields in table order. No variables or observables are declared, so
 * invalidateAll, hasPendingBindings and executeBindings only manage mDirtyFlags and never touch a
 * view.
 */
package com.cyvabex.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.zenrimex.cyvabex.R;

/**
 * Binding of layout fragment_nav_bind_social_account: the views that its screen reads.
 */
public class FragmentNavBindSocialAccountBinding extends ViewDataBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Nine views map to slots 1 to 9. Adding a view means a new entry here, a larger count in
        // mapBindings and a matching cast in the constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.clEmail, 2);
        sViewsWithIds.put(R.id.clGoogle, 3);
        sViewsWithIds.put(R.id.pbGoogle, 4);
        sViewsWithIds.put(R.id.ivArrowGoogle, 5);
        sViewsWithIds.put(R.id.clHuawei, 6);
        sViewsWithIds.put(R.id.pbHuawei, 7);
        sViewsWithIds.put(R.id.ivArrowHuawei, 8);
        sViewsWithIds.put(R.id.clSms, 9);
    }

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final ConstraintLayout clEmail;

    @NonNull
    public final ConstraintLayout clGoogle;

    @NonNull
    public final ProgressBar pbGoogle;

    @NonNull
    public final AppCompatImageView ivArrowGoogle;

    @NonNull
    public final ConstraintLayout clHuawei;

    @NonNull
    public final ProgressBar pbHuawei;

    @NonNull
    public final AppCompatImageView ivArrowHuawei;

    @NonNull
    public final ConstraintLayout clSms;

    /**
     * 0x1L asks for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public FragmentNavBindSocialAccountBinding(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // 10 is root slot 0 plus the nine mapped views; the cast of bindings[9] needs at least ten
        // slots.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    public FragmentNavBindSocialAccountBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // No observed local fields, so the base class sizes its observer storage at zero.
        super(bindingComponent, root, 0);
        this.toolbar = (MaterialToolbar) bindings[1];
        this.clEmail = (ConstraintLayout) bindings[2];
        this.clGoogle = (ConstraintLayout) bindings[3];
        // Each progress bar and arrow image sits in the array right after its row container: slots
        // 4 and 5 follow 3, and slots 7 and 8 follow 6.
        this.pbGoogle = (ProgressBar) bindings[4];
        this.ivArrowGoogle = (AppCompatImageView) bindings[5];
        this.clHuawei = (ConstraintLayout) bindings[6];
        this.pbHuawei = (ProgressBar) bindings[7];
        this.ivArrowHuawei = (AppCompatImageView) bindings[8];
        this.clSms = (ConstraintLayout) bindings[9];
        ((View) bindings[0]).setTag(null);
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
            // True from construction until the first executeBindings, because the constructor's
            // invalidateAll leaves bit 0x1 set.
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
