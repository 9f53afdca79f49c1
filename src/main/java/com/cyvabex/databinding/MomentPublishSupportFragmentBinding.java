package com.cyvabex.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.lzy.ninegrid.NineGridView;
import com.zenrimex.cyvabex.R;

import app.databinding.LayoutMomentPublishAddBinding;

/**
 * Binding of layout moment_publish_support_fragment: the views that its screen reads.
 */
public class MomentPublishSupportFragmentBinding extends ViewDataBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.etContent, 2);
        sViewsWithIds.put(R.id.nineGridView, 3);
        sViewsWithIds.put(R.id.linkView, 5);
        sViewsWithIds.put(R.id.ivLinkIcon, 6);
        sViewsWithIds.put(R.id.tvLinkTitle, 7);
        sViewsWithIds.put(R.id.ivVideoFlag, 8);
        sViewsWithIds.put(R.id.pbLoading, 9);
    }

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final AppCompatEditText etContent;

    @NonNull
    public final NineGridView nineGridView;

    @NonNull
    public final LayoutMomentPublishAddBinding layoutAdd;

    @NonNull
    public final LinearLayout linkView;

    @NonNull
    public final AppCompatImageView ivLinkIcon;

    @NonNull
    public final AppCompatTextView tvLinkTitle;

    @NonNull
    public final AppCompatImageView ivVideoFlag;

    @NonNull
    public final ProgressBar pbLoading;

    /**
     * 0x1L asks for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public MomentPublishSupportFragmentBinding(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    public MomentPublishSupportFragmentBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        super(bindingComponent, root, 0);
        this.toolbar = (MaterialToolbar) bindings[1];
        this.etContent = (AppCompatEditText) bindings[2];
        this.nineGridView = (NineGridView) bindings[3];
        this.layoutAdd = bindings[4] != null ? LayoutMomentPublishAddBinding.bind((View) bindings[4]) : null;
        this.linkView = (LinearLayout) bindings[5];
        this.ivLinkIcon = (AppCompatImageView) bindings[6];
        this.tvLinkTitle = (AppCompatTextView) bindings[7];
        this.ivVideoFlag = (AppCompatImageView) bindings[8];
        this.pbLoading = (ProgressBar) bindings[9];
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
