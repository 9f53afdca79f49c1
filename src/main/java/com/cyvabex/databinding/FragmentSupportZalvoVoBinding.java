/*
 * Exposes ten views of an inflated layout as typed fields, including two containers, a card and a
 * loading button, and tracks only a dirty-flag word for rebinding. mapBindings fills an 11-slot
 * array from the view tree, and the array constructor casts slots 1 to 10 into fields by the slot
 * numbers set in sViewsWithIds. Construction ends with invalidateAll, which raises the flag and
 * schedules executeBindings. That pass resets the flag, after which hasPendingBindings answers
 * false. The binding has no variables, so setVariable and onFieldChange return false for every
 * input.
 */
package com.cyvabex.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

/**
 * Binding of layout fragment_support_conf_detail: the views that its screen reads.
 */
public class FragmentSupportZalvoVoBinding extends ViewDataBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Slot numbers run from 1 to 10 because the bindings array reserves slot 0 for the root
        // element.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.labelOne, 2);
        sViewsWithIds.put(R.id.labelTwo, 3);
        sViewsWithIds.put(R.id.labelThree, 4);
        sViewsWithIds.put(R.id.durationContainer, 5);
        sViewsWithIds.put(R.id.labelFour, 6);
        sViewsWithIds.put(R.id.labelFive, 7);
        sViewsWithIds.put(R.id.meetingRecordCardView, 8);
        sViewsWithIds.put(R.id.bottomContainer, 9);
        sViewsWithIds.put(R.id.plbJoinBtn, 10);
    }

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final AppCompatTextView labelOne;

    @NonNull
    public final AppCompatTextView labelTwo;

    @NonNull
    public final AppCompatTextView labelThree;

    @NonNull
    public final LinearLayout durationContainer;

    @NonNull
    public final AppCompatTextView labelFour;

    @NonNull
    public final AppCompatTextView labelFive;

    @NonNull
    public final MaterialCardView meetingRecordCardView;

    @NonNull
    public final LinearLayout bottomContainer;

    @NonNull
    public final ProgressLoadingButton plbJoinBtn;

    /**
     * 0x1L asks for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public FragmentSupportZalvoVoBinding(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // 11 slots cover the root and the ten mapped ids. This count and sViewsWithIds must change
        // together.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    public FragmentSupportZalvoVoBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // Passes 0 observable local fields, which is why onFieldChange never has anything to react
        // to.
        super(bindingComponent, root, 0);
        this.toolbar = (MaterialToolbar) bindings[1];
        this.labelOne = (AppCompatTextView) bindings[2];
        this.labelTwo = (AppCompatTextView) bindings[3];
        this.labelThree = (AppCompatTextView) bindings[4];
        this.durationContainer = (LinearLayout) bindings[5];
        this.labelFour = (AppCompatTextView) bindings[6];
        this.labelFive = (AppCompatTextView) bindings[7];
        this.meetingRecordCardView = (MaterialCardView) bindings[8];
        this.bottomContainer = (LinearLayout) bindings[9];
        // The last cast expects the layout element at slot 10 to be a ProgressLoadingButton or a
        // subclass. Any other type fails with ClassCastException during construction.
        this.plbJoinBtn = (ProgressLoadingButton) bindings[10];
        ((View) bindings[0]).setTag(null);
        // Attaches this binding to the root so a later DataBindingUtil.getBinding(root) returns
        // this instance.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs, so any earlier value, including the starting -1L, becomes
            // exactly 0x1L.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true between invalidateAll and the next executeBindings, and false once that
            // pass has zeroed the flags.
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
            // Taken and zeroed inside the lock so a concurrent invalidateAll cannot interleave
            // between the read and the reset.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
