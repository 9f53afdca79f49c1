package com.cyvabex.databinding;

import android.util.SparseIntArray;
import android.view.View;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cyvabex.BR;
import com.google.android.material.appbar.MaterialToolbar;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.view.PhoneNumberEditText;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

/**
 * Binding of layout fragment_nav_phone_number: the views that its screen reads.
 */
public class FragmentNavPhoneNumberBinding extends ViewDataBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.tvCountryCode, 2);
        sViewsWithIds.put(R.id.tvContinue, 4);
        sViewsWithIds.put(R.id.llTipSetPhone, 5);
    }

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final AppCompatTextView tvCountryCode;

    @NonNull
    public final PhoneNumberEditText phoneNumberInput;

    @NonNull
    public final ProgressLoadingButton tvContinue;

    @NonNull
    public final LinearLayout llTipSetPhone;

    protected boolean mIsLoading;

    @Nullable
    protected String mTitle;

    @Nullable
    protected String mHint;

    protected boolean mNextEnabled;

    protected boolean mShowTips;

    /**
     * One bit per variable, and 0x20L for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public FragmentNavPhoneNumberBinding(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    public FragmentNavPhoneNumberBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        super(bindingComponent, root, 0);
        this.toolbar = (MaterialToolbar) bindings[1];
        this.tvCountryCode = (AppCompatTextView) bindings[2];
        this.phoneNumberInput = (PhoneNumberEditText) bindings[3];
        this.tvContinue = (ProgressLoadingButton) bindings[4];
        this.llTipSetPhone = (LinearLayout) bindings[5];
        ((View) bindings[0]).setTag(null);
        this.phoneNumberInput.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x20L;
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
        if (BR.isLoading == variableId) {
            setIsLoading((boolean) variable);
        }
        else if (BR.title == variableId) {
            setTitle((String) variable);
        }
        else if (BR.hint == variableId) {
            setHint((String) variable);
        }
        else if (BR.nextEnabled == variableId) {
            setNextEnabled((boolean) variable);
        }
        else if (BR.showTips == variableId) {
            setShowTips((boolean) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setIsLoading(boolean isLoading) {
        this.mIsLoading = isLoading;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.isLoading);
        super.requestRebind();
    }

    public boolean getIsLoading() {
        return mIsLoading;
    }

    public void setTitle(@Nullable String title) {
        this.mTitle = title;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.title);
        super.requestRebind();
    }

    @Nullable
    public String getTitle() {
        return mTitle;
    }

    public void setHint(@Nullable String hint) {
        this.mHint = hint;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.hint);
        super.requestRebind();
    }

    @Nullable
    public String getHint() {
        return mHint;
    }

    public void setNextEnabled(boolean nextEnabled) {
        this.mNextEnabled = nextEnabled;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.nextEnabled);
        super.requestRebind();
    }

    public boolean getNextEnabled() {
        return mNextEnabled;
    }

    public void setShowTips(boolean showTips) {
        this.mShowTips = showTips;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.showTips);
        super.requestRebind();
    }

    public boolean getShowTips() {
        return mShowTips;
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
        boolean isLoading = this.mIsLoading;
        String title = this.mTitle;
        String hint = this.mHint;
        boolean nextEnabled = this.mNextEnabled;
        boolean showTips = this.mShowTips;
        if ((dirtyFlags & 0x21L) != 0) {
            this.phoneNumberInput.setEnabled(!isLoading);
        }
        if ((dirtyFlags & 0x22L) != 0) {
            this.toolbar.setTitle(title);
        }
        if ((dirtyFlags & 0x24L) != 0) {
            this.tvContinue.setText(hint);
        }
        if ((dirtyFlags & 0x28L) != 0) {
            this.tvContinue.setEnabled(nextEnabled);
        }
        if ((dirtyFlags & 0x30L) != 0) {
            this.llTipSetPhone.setVisibility(showTips ? View.VISIBLE : View.GONE);
        }
    }
}
