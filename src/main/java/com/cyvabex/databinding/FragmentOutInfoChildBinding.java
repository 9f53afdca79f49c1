/*
 * Shows a person's avatar, display name and phone number from one PersonObservable variable,
 * outInfo, and exposes two more views, a more icon and a text view, for the screen's code. Setting
 * outInfo stores it, marks bit 0x1L dirty under the lock, notifies listeners and requests a
 * rebind. executeBindings then copies the avatar, name and phone from the object. onFieldChange
 * returns false for any field change, so only setOutInfo or invalidateAll lead to that copy.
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
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.cyvabex.BR;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.secondphone.OutInfoChildFragment.PersonObservable;
import com.zenrimex.cyvabex.view.AvatarView;

/**
 * Binding of layout fragment_out_info_child: the views that its screen reads.
 */
public class FragmentOutInfoChildBinding extends ViewDataBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the two views without bound values are looked up by id. The avatar, name and phone
        // views fill slots 1 to 3 from their binding tags, which the constructor then clears.
        sViewsWithIds.put(R.id.ivMore, 4);
        sViewsWithIds.put(R.id.tvCyvaBexToPhone, 5);
    }

    @NonNull
    public final AvatarView avatar;

    @NonNull
    public final AppCompatTextView tvDisplayName;

    @NonNull
    public final AppCompatTextView tvPhone;

    @NonNull
    public final AppCompatImageView ivMore;

    @NonNull
    public final AppCompatTextView tvCyvaBexToPhone;

    @Nullable
    protected PersonObservable mOutInfo;

    /**
     * One bit per variable, and 0x2L for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public FragmentOutInfoChildBinding(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    public FragmentOutInfoChildBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        super(bindingComponent, root, 0);
        this.avatar = (AvatarView) bindings[1];
        this.tvDisplayName = (AppCompatTextView) bindings[2];
        this.tvPhone = (AppCompatTextView) bindings[3];
        this.ivMore = (AppCompatImageView) bindings[4];
        this.tvCyvaBexToPhone = (AppCompatTextView) bindings[5];
        ((View) bindings[0]).setTag(null);
        this.avatar.setTag(null);
        this.tvDisplayName.setTag(null);
        this.tvPhone.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x2L;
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
        // An id other than outInfo returns false. A matching id with a value that is not a
        // PersonObservable throws ClassCastException at the cast.
        if (BR.outInfo == variableId) {
            setOutInfo((PersonObservable) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setOutInfo(@Nullable PersonObservable outInfo) {
        this.mOutInfo = outInfo;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.outInfo);
        super.requestRebind();
    }

    @Nullable
    public PersonObservable getOutInfo() {
        return mOutInfo;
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
        PersonObservable outInfo = this.mOutInfo;
        // 0x3L covers outInfo's bit 0x1L and the full-rebind bit 0x2L.
        if ((dirtyFlags & 0x3L) != 0) {
            // A null outInfo skips the avatar, so the avatar keeps the person it last showed,
            // while the two text views below are set to null.
            if (outInfo != null) {
                this.avatar.setPerson(outInfo.getAvatar());
            }
            // TextViewBindingAdapter.setText leaves the view alone when the new text equals the
            // current one, which avoids resetting unchanged text.
            TextViewBindingAdapter.setText(this.tvDisplayName, outInfo != null ? outInfo.getDisplayName() : null);
            TextViewBindingAdapter.setText(this.tvPhone, outInfo != null ? outInfo.getPhone() : null);
        }
    }
}
