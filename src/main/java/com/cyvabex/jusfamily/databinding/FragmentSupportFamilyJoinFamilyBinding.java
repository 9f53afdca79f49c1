package com.cyvabex.jusfamily.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.widget.EditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

/**
 * Binding of layout fragment_support_family_join_family: the views that its screen reads.
 */
public class FragmentSupportFamilyJoinFamilyBinding extends ViewDataBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.layoutCode, 2);
        sViewsWithIds.put(R.id.etLetter, 3);
        sViewsWithIds.put(R.id.etFirstNumber, 4);
        sViewsWithIds.put(R.id.etSecondNumber, 5);
        sViewsWithIds.put(R.id.etThirdNumber, 6);
        sViewsWithIds.put(R.id.tvError, 7);
        sViewsWithIds.put(R.id.pbLoading, 8);
        sViewsWithIds.put(R.id.tvContinue, 9);
    }

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final LinearLayout layoutCode;

    @NonNull
    public final EditText etLetter;

    @NonNull
    public final EditText etFirstNumber;

    @NonNull
    public final EditText etSecondNumber;

    @NonNull
    public final EditText etThirdNumber;

    @NonNull
    public final AppCompatTextView tvError;

    @NonNull
    public final ProgressBar pbLoading;

    @NonNull
    public final ProgressLoadingButton tvContinue;

    /**
     * 0x1L asks for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public FragmentSupportFamilyJoinFamilyBinding(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    public FragmentSupportFamilyJoinFamilyBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        super(bindingComponent, root, 0);
        this.toolbar = (MaterialToolbar) bindings[1];
        this.layoutCode = (LinearLayout) bindings[2];
        this.etLetter = (EditText) bindings[3];
        this.etFirstNumber = (EditText) bindings[4];
        this.etSecondNumber = (EditText) bindings[5];
        this.etThirdNumber = (EditText) bindings[6];
        this.tvError = (AppCompatTextView) bindings[7];
        this.pbLoading = (ProgressBar) bindings[8];
        this.tvContinue = (ProgressLoadingButton) bindings[9];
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
