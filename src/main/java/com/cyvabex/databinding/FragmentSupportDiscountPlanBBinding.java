/*
 * Exposes the thirteen views of the fragment_support_discount_plan_b layout as typed fields. These
 * are a toolbar, a background image, a title image, discount title, discount and original price
 * texts, an hours, minutes and seconds countdown of JTFlipTextView digits split by colon texts,
 * and subscribe and terms texts. The two-argument constructor runs mapBindings to fill a
 * fourteen-slot array per sViewsWithIds, and the array constructor casts slots 1 to 13 into the
 * fields. A dirty-flag word guarded by the instance lock records pending rebinds, and
 * executeBindings clears it without touching the views.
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

import com.google.android.material.appbar.MaterialToolbar;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.view.JTFlipTextView;

/**
 * Binding of layout fragment_support_discount_plan_b: the views that its screen reads.
 */
public class FragmentSupportDiscountPlanBBinding extends ViewDataBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        // Both images take slots 2 and 3, ahead of the three discount texts at 4 to 6.
        sViewsWithIds.put(R.id.ivBgImage, 2);
        sViewsWithIds.put(R.id.ivTitle, 3);
        sViewsWithIds.put(R.id.tvDiscountTitle, 4);
        sViewsWithIds.put(R.id.tvDiscountPrice, 5);
        sViewsWithIds.put(R.id.tvOriginalPrice, 6);
        // The countdown row occupies slots 7 to 11: hours 7, colon 8, minutes 9, colon 10, seconds
        // 11.
        sViewsWithIds.put(R.id.ftvHours, 7);
        sViewsWithIds.put(R.id.tvColon1, 8);
        sViewsWithIds.put(R.id.ftvMinutes, 9);
        sViewsWithIds.put(R.id.tvColon2, 10);
        sViewsWithIds.put(R.id.ftvSeconds, 11);
        // Subscribe and terms close the sequence at 12 and 13, the highest slot, which fixes the
        // array size below.
        sViewsWithIds.put(R.id.tvSubscribe, 12);
        sViewsWithIds.put(R.id.tvTerms, 13);
    }

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final AppCompatImageView ivBgImage;

    @NonNull
    public final AppCompatImageView ivTitle;

    @NonNull
    public final AppCompatTextView tvDiscountTitle;

    @NonNull
    public final AppCompatTextView tvDiscountPrice;

    @NonNull
    public final AppCompatTextView tvOriginalPrice;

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

    @NonNull
    public final AppCompatTextView tvSubscribe;

    @NonNull
    public final AppCompatTextView tvTerms;

    /**
     * 0x1L asks for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public FragmentSupportDiscountPlanBBinding(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // The size 14 is the root slot 0 plus slots 1 to 13. It must exceed every value placed in
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }

    public FragmentSupportDiscountPlanBBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // The 0 means the base class tracks no observable fields for this binding.
        super(bindingComponent, root, 0);
        this.toolbar = (MaterialToolbar) bindings[1];
        this.ivBgImage = (AppCompatImageView) bindings[2];
        this.ivTitle = (AppCompatImageView) bindings[3];
        this.tvDiscountTitle = (AppCompatTextView) bindings[4];
        this.tvDiscountPrice = (AppCompatTextView) bindings[5];
        this.tvOriginalPrice = (AppCompatTextView) bindings[6];
        // These three casts need the ftvHours, ftvMinutes and ftvSeconds views to be
        // JTFlipTextView, or they throw ClassCastException.
        this.ftvHours = (JTFlipTextView) bindings[7];
        this.tvColon1 = (AppCompatTextView) bindings[8];
        this.ftvMinutes = (JTFlipTextView) bindings[9];
        this.tvColon2 = (AppCompatTextView) bindings[10];
        this.ftvSeconds = (JTFlipTextView) bindings[11];
        this.tvSubscribe = (AppCompatTextView) bindings[12];
        this.tvTerms = (AppCompatTextView) bindings[13];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // Changes the flags from -1L to 0x1L and requests the first pass once every field is set.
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
            // The lock pairs with the writes in invalidateAll and executeBindings, so the answer
            // reflects the latest completed update.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for every id, because this binding takes no variables.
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
            // Zeroing under the lock lets a later invalidateAll set the flag again and be seen by
            // hasPendingBindings.
            mDirtyFlags = 0;
        }
    }
}
