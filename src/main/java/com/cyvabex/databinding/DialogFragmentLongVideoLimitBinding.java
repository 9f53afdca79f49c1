/*
 * Wraps the long-video-limit dialog layout and exposes its five text views as typed fields. The
 * first constructor has mapBindings walk the view tree and fill a six-slot array: the root goes in
 * slot 0 and each view goes at the index given in sViewsWithIds. The second constructor casts
 * those slots into the fields. No variables or observed fields exist, so invalidateAll,
 * hasPendingBindings and executeBindings only set and clear mDirtyFlags and never touch a view.
 */
package com.cyvabex.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.R;

/**
 * Binding of layout dialog_fragment_long_video_limit: the views that its screen reads.
 */
public class DialogFragmentLongVideoLimitBinding extends ViewDataBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array. Slots 1 to 5 match the casts in the
        // constructor, so changing one index means changing the other.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tvTitle, 1);
        sViewsWithIds.put(R.id.tvSubtitle, 2);
        sViewsWithIds.put(R.id.tvMessage, 3);
        sViewsWithIds.put(R.id.btnSendGift, 4);
        sViewsWithIds.put(R.id.btnPersonal, 5);
    }

    @NonNull
    public final AppCompatTextView tvTitle;

    @NonNull
    public final AppCompatTextView tvSubtitle;

    @NonNull
    public final AppCompatTextView tvMessage;

    @NonNull
    public final AppCompatTextView btnSendGift;

    @NonNull
    public final AppCompatTextView btnPersonal;

    /**
     * 0x1L asks for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public DialogFragmentLongVideoLimitBinding(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // 6 is the array length: the root at slot 0 plus the five mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    public DialogFragmentLongVideoLimitBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // The 0 tells the base class that this binding observes no local fields, which matches
        // onFieldChange always returning false.
        super(bindingComponent, root, 0);
        this.tvTitle = (AppCompatTextView) bindings[1];
        this.tvSubtitle = (AppCompatTextView) bindings[2];
        this.tvMessage = (AppCompatTextView) bindings[3];
        this.btnSendGift = (AppCompatTextView) bindings[4];
        this.btnPersonal = (AppCompatTextView) bindings[5];
        ((View) bindings[0]).setTag(null);
        // Stores this binding on the root view so DataBindingUtil.getBinding can find it from that
        // view.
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
        // Returns false for every id, since the layout declares no variables to accept.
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
