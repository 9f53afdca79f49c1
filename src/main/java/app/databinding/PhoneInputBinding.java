/*
 * Binds a phone number entry screen. On the first pass after invalidateAll it wires the IME
 * action, text watchers, skip button visibility and loading button setup, and on every text change
 * it works out again whether submit is enabled. Two InverseBindingListener fields set dirty bits
 * 0x1 and 0x2 when the two edit fields change and then request a rebind. executeBindings copies
 * and clears mDirtyFlags under the same lock, so a change that arrives during a pass is kept for
 * the next one. Submit is enabled only while both fields hold text.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.binding.BindingAdapters;
import app.util2.StoreChannel;
import app.res.ViewIds;
import android.text.TextUtils;

/**
 * 手机号输入页的绑定数据
 * 包含两个输入框、跳过按钮和提交按钮
 */
public class PhoneInputBinding extends PhoneInputBindingBase  {
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Slots 4 to 8 are located by view id, and the lower slots are the tagged views whose tags
        // the constructor clears.
        sViewsWithIds.put(ViewIds.toolbar, 4);
        sViewsWithIds.put(ViewIds.titleText, 5);
        sViewsWithIds.put(ViewIds.subtitleText, 6);
        sViewsWithIds.put(ViewIds.countryPhoneEdit, 7);
        sViewsWithIds.put(ViewIds.inputLayout, 8);
    }

    @NonNull
    public final android.widget.FrameLayout mboundView0;
    public long mDirtyFlags = -1L;


    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x4 marks the one-time setup pass, and the text bits 0x1 and 0x2 stay clear
            // until a watcher fires.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        long initFlags = dirtyFlags & 0x4L;
        if (initFlags != 0 && initFlags != 0) {
            dirtyFlags |= StoreChannel.isSkipDisabled() ? 0x10L : 0x8L;
        }
        // Any of the three low bits means the submit state must be worked out again. For example,
        // dirty 0x1 gives textFlags 0x1, and dirty 0x4 alone still gives 0x4.
        long textFlags = dirtyFlags & 0x7L;
        boolean isCountryPhoneNotEmpty;
        if (textFlags != 0) {
            isCountryPhoneNotEmpty = !TextUtils.isEmpty(this.countryPhoneEdit.getText());
            if (textFlags != 0) {
                if (isCountryPhoneNotEmpty) {
                    dirtyFlags |= 0x40L;
                } else {
                    dirtyFlags |= 0x20L;
                }
            }
        } else {
            isCountryPhoneNotEmpty = false;
        }
        // Bit 0x40 means the country phone field is non-empty, and only then is the other field
        // checked. With text in both fields isSubmitEnabled is true; an empty country field gives
        // 0x20 and false.
        boolean isSubmitEnabled = (dirtyFlags & 0x40L) != 0 ? !TextUtils.isEmpty(this.phoneNumberEdit.getText()) : false;
        // 两个输入框都有内容时才启用提交按钮
        if (textFlags == 0 || !isCountryPhoneNotEmpty) {
            isSubmitEnabled = false;
        }
        // Runs only on the pass after invalidateAll, so the watchers are attached there, and text
        // changes are tracked only from then on.
        if ((dirtyFlags & 0x4L) != 0) {
            BindingAdapters.bindImeAction(this.phoneNumberEdit, 6, this.submitButton);
            TextViewBindingAdapter.setTextWatcher(this.phoneNumberEdit, null, null, null, firstWatcher);
            TextViewBindingAdapter.setTextWatcher(this.countryPhoneEdit, null, null, null, secondWatcher);
            this.skipButton.setVisibility(StoreChannel.isSkipDisabled() ? View.GONE : View.VISIBLE);
            BindingAdapters.setupLoadingButton(this.submitButton, getRoot().getContext());
        }
        // Skipped when no text bit is set, which leaves the button's enabled state untouched.
        if (textFlags != 0) {
            this.submitButton.setEnabled(isSubmitEnabled);
        }
    }

public PhoneInputBinding(DataBindingComponent bindingComponent, View root) {
            this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));}
    public PhoneInputBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.EditText) bindings[1]
            , (com.zenrimex.cyvabex.view.PhoneNumberEditText) bindings[7]
            , (com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton) bindings[3]
            , (com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton) bindings[2]
            , (com.google.android.material.textfield.TextInputLayout) bindings[8]
            , (androidx.appcompat.widget.Toolbar) bindings[4]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[5]
            );
        this.phoneNumberEdit.setTag(null);
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.skipButton.setTag(null);
        this.submitButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
// Inverse Binding Event Handlers
    public androidx.databinding.InverseBindingListener firstWatcher =new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
                synchronized(PhoneInputBinding.this) {
                    // Attached to phoneNumberEdit. Bit 0x1 is set under the binding's lock, so it
                    // lands either in the current copy taken by executeBindings or in the next
                    // one.
                    mDirtyFlags |= 0x1L;
                }
                requestRebind();
        }
    };
    public androidx.databinding.InverseBindingListener secondWatcher =new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
                synchronized(PhoneInputBinding.this) {
                    // Attached to countryPhoneEdit, where bit 0x2 likewise makes executeBindings
                    // work out the submit state again.
                    mDirtyFlags |= 0x2L;
                }
                requestRebind();
        }
    };
}
