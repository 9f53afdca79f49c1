/*
 * Holds typed references to the views with ids in the benefit-detail dialog layout, so its screen
 * reads them without lookups. The first constructor maps the inflated tree into an array of slots,
 * and the second casts each slot into its field. The dirty flags record whether a rebind is
 * pending. No variables or observable fields are bound, so a rebind does nothing but clear the
 * flags.
 */
package com.cyvabex.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;
import com.zenrimex.cyvabex.view.loopviewpager2.CircleLoopViewPage2Indicator;

/**
 * Binding of layout dialog_fragment_benefit_detail: the views that its screen reads.
 */
public class DialogFragmentBenefitDetailBinding extends ViewDataBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Each view id maps to its slot in the array that mapBindings fills. Slot 0 is kept for
        // the layout's root, so clRoot lands in slot 1 and plbAction in slot 4.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.clRoot, 1);
        sViewsWithIds.put(R.id.viewPager, 2);
        sViewsWithIds.put(R.id.indicator, 3);
        sViewsWithIds.put(R.id.plbAction, 4);
    }

    @NonNull
    public final ConstraintLayout clRoot;

    @NonNull
    public final ViewPager2 viewPager;

    @NonNull
    public final CircleLoopViewPage2Indicator indicator;

    @NonNull
    public final ProgressLoadingButton plbAction;

    /**
     * 0x1L asks for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public DialogFragmentBenefitDetailBinding(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // The 5 is the slot count, the root plus the four ids above; a new view id needs both a
        // new entry and a larger count.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    public DialogFragmentBenefitDetailBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        super(bindingComponent, root, 0);
        this.clRoot = (ConstraintLayout) bindings[1];
        this.viewPager = (ViewPager2) bindings[2];
        this.indicator = (CircleLoopViewPage2Indicator) bindings[3];
        this.plbAction = (ProgressLoadingButton) bindings[4];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // Until this call mDirtyFlags holds -1L, every bit set; invalidateAll narrows it to the
        // single full-rebind bit and schedules a rebind.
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
            // True from construction until executeBindings has run, and again after each
            // invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variable id is accepted; false tells the caller that the id is not one of this
        // binding's.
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
            // Reads and clears the flags under the lock, so an invalidateAll arriving after the
            // clear sets the bit again and is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
