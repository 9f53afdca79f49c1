/*
 * Gives typed access to the nineteen views of the fragment_support_discount_plan_a layout. These
 * are a toolbar and top image, an hours, minutes and seconds row of JTFlipTextView digits split by
 * two colon texts, a scrolling product area with yearly and monthly containers each holding a
 * name, price and save-percent text, and subscribe, cancel-any-time and terms texts. mapBindings
 * fills a twenty-slot array using sViewsWithIds, and the array constructor casts slots 1 to 19
 * into the fields in the same order. FragmentSupportDiscountPlanASw600dpLandBinding reuses all of
 * this through the public two-argument constructor. One dirty-flag word under the instance lock
 * tracks pending rebinds, and a binding pass only clears it.
 */
package com.cyvabex.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.view.JTFlipTextView;

/**
 * Binding of layout fragment_support_discount_plan_a: the views that its screen reads.
 */
public class FragmentSupportDiscountPlanABinding extends ViewDataBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots run 1 to 19 with no gaps, so the constructor's casts can read bindings[1] through
        // bindings[19] in order.
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.ivTopImage, 2);
        // The countdown row takes slots 3 to 7, alternating flip digits and colons: hours 3, colon
        // 4, minutes 5, colon 6, seconds 7.
        sViewsWithIds.put(R.id.ftvHours, 3);
        sViewsWithIds.put(R.id.tvColon1, 4);
        sViewsWithIds.put(R.id.ftvMinutes, 5);
        sViewsWithIds.put(R.id.tvColon2, 6);
        sViewsWithIds.put(R.id.ftvSeconds, 7);
        sViewsWithIds.put(R.id.svProductContainer, 8);
        // Each plan container comes just before its three texts: yearly at 9 with texts at 10 to
        // 12, monthly at 13 with texts at 14 to 16.
        sViewsWithIds.put(R.id.clYearlyContainer, 9);
        sViewsWithIds.put(R.id.tvYearlyName, 10);
        sViewsWithIds.put(R.id.tvYearlyPrice, 11);
        sViewsWithIds.put(R.id.tvYearlySavePercent, 12);
        sViewsWithIds.put(R.id.clMonthlyContainer, 13);
        sViewsWithIds.put(R.id.tvMonthlyName, 14);
        sViewsWithIds.put(R.id.tvMonthlyPrice, 15);
        sViewsWithIds.put(R.id.tvMonthlySavePercent, 16);
        sViewsWithIds.put(R.id.tvSubscribe, 17);
        sViewsWithIds.put(R.id.tvCancelAnyTime, 18);
        sViewsWithIds.put(R.id.tvTerms, 19);
    }

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final AppCompatImageView ivTopImage;

    /**
     * The hours, minutes and seconds fields are JTFlipTextView, while the colons between them are
     * plain AppCompatTextView.
     */
    @NonNull
    public final JTFlipTextView ftvHours;

    @NonNull
    public final AppCompatTextView tvColon1;

    @NonNull
    public final JTFlipTextView ftvMinutes;

    @NonNull
    public final AppCompatTextView tvColon2;

    @NonNull
    public final JTFlipTextView ftvSeconds;

    /**
     * The scroll container and both plan containers sit in the same slot sequence as their child
     * texts, and each is reachable directly.
     */
    @NonNull
    public final NestedScrollView svProductContainer;

    @NonNull
    public final ConstraintLayout clYearlyContainer;

    @NonNull
    public final AppCompatTextView tvYearlyName;

    @NonNull
    public final AppCompatTextView tvYearlyPrice;

    @NonNull
    public final AppCompatTextView tvYearlySavePercent;

    @NonNull
    public final ConstraintLayout clMonthlyContainer;

    @NonNull
    public final AppCompatTextView tvMonthlyName;

    @NonNull
    public final AppCompatTextView tvMonthlyPrice;

    @NonNull
    public final AppCompatTextView tvMonthlySavePercent;

    @NonNull
    public final AppCompatTextView tvSubscribe;

    @NonNull
    public final AppCompatTextView tvCancelAnyTime;

    @NonNull
    public final AppCompatTextView tvTerms;

    /**
     * 0x1L asks for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public FragmentSupportDiscountPlanABinding(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // The size 20 is the root slot 0 plus the highest mapped slot 19. Adding a view means
        // raising this count as well as adding a new id entry.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }

    /**
     * Protected, so code outside the package and its subclasses must go through the two-argument
     * constructor.
     */
    protected FragmentSupportDiscountPlanABinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // The 0 declares no observable local fields, which is why onFieldChange has nothing to
        // react to.
        super(bindingComponent, root, 0);
        this.toolbar = (MaterialToolbar) bindings[1];
        this.ivTopImage = (AppCompatImageView) bindings[2];
        this.ftvHours = (JTFlipTextView) bindings[3];
        this.tvColon1 = (AppCompatTextView) bindings[4];
        this.ftvMinutes = (JTFlipTextView) bindings[5];
        this.tvColon2 = (AppCompatTextView) bindings[6];
        this.ftvSeconds = (JTFlipTextView) bindings[7];
        this.svProductContainer = (NestedScrollView) bindings[8];
        this.clYearlyContainer = (ConstraintLayout) bindings[9];
        this.tvYearlyName = (AppCompatTextView) bindings[10];
        this.tvYearlyPrice = (AppCompatTextView) bindings[11];
        this.tvYearlySavePercent = (AppCompatTextView) bindings[12];
        this.clMonthlyContainer = (ConstraintLayout) bindings[13];
        this.tvMonthlyName = (AppCompatTextView) bindings[14];
        this.tvMonthlyPrice = (AppCompatTextView) bindings[15];
        this.tvMonthlySavePercent = (AppCompatTextView) bindings[16];
        this.tvSubscribe = (AppCompatTextView) bindings[17];
        this.tvCancelAnyTime = (AppCompatTextView) bindings[18];
        this.tvTerms = (AppCompatTextView) bindings[19];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // Runs after all nineteen fields are assigned, so the first scheduled pass sees a complete
        // binding.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x1L replaces whatever value was there, including the all-bits -1L set at
            // construction.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // A non-zero flag means a pass is still due. For example, -1L or 0x1L returns true,
            // and 0 after executeBindings returns false.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Always false, so no layout variable can be set.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, so field changes never request a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Reads and zeroes the flags atomically under the lock and updates no view.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
