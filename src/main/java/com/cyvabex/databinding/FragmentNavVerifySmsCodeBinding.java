package com.cyvabex.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cyvabex.BR;
import com.google.android.material.appbar.MaterialToolbar;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

/**
 * Binding of layout fragment_nav_verify_sms_code: the views that its screen reads.
 */
public class FragmentNavVerifySmsCodeBinding extends ViewDataBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.hintText, 2);
        sViewsWithIds.put(R.id.tvVerify, 4);
        sViewsWithIds.put(R.id.tvResend, 5);
        sViewsWithIds.put(R.id.tvNotReceive, 6);
    }

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final AppCompatTextView hintText;

    @NonNull
    public final AppCompatEditText inputField;

    @NonNull
    public final ProgressLoadingButton tvVerify;

    @NonNull
    public final ProgressLoadingButton tvResend;

    @NonNull
    public final AppCompatTextView tvNotReceive;

    @Nullable
    protected Boolean mLayout;

    @Nullable
    protected Integer mLoading;

    /**
     * One bit per variable, and 0x4L for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public FragmentNavVerifySmsCodeBinding(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    public FragmentNavVerifySmsCodeBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        super(bindingComponent, root, 0);
        this.toolbar = (MaterialToolbar) bindings[1];
        this.hintText = (AppCompatTextView) bindings[2];
        this.inputField = (AppCompatEditText) bindings[3];
        this.tvVerify = (ProgressLoadingButton) bindings[4];
        this.tvResend = (ProgressLoadingButton) bindings[5];
        this.tvNotReceive = (AppCompatTextView) bindings[6];
        ((View) bindings[0]).setTag(null);
        this.inputField.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x4L;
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
        boolean variableSet = true;
        if (BR.layout == variableId) {
            setLayout((Boolean) variable);
        }
        else if (BR.loading == variableId) {
            setLoading((Integer) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setLayout(@Nullable Boolean layout) {
        this.mLayout = layout;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.layout);
        super.requestRebind();
    }

    @Nullable
    public Boolean getLayout() {
        return mLayout;
    }

    public void setLoading(@Nullable Integer loading) {
        this.mLoading = loading;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.loading);
        super.requestRebind();
    }

    @Nullable
    public Integer getLoading() {
        return mLoading;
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
        Boolean layout = this.mLayout;
        Integer loading = this.mLoading;
        if ((dirtyFlags & 0x6L) != 0) {
            this.inputField.setEnabled(safeUnbox(loading) == 0);
        }
    }
}
