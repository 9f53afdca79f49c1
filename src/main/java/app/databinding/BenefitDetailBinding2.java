/*
 * Binds a benefit-detail screen whose layout declares no data variables. The constructor maps the
 * inflated view tree into a seven-slot array, passes six views and the root to the base class, and
 * then schedules one rebind. Because nothing is bound, the dirty-flag cycle through invalidateAll,
 * hasPendingBindings and executeBindings only sets and clears a single bit.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.res.ViewIds;

public class BenefitDetailBinding2 extends BenefitDetailBindingBase {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot indices here must match the casts in the three-argument constructor. Slot 0 is
        // reserved for the root, so the array built by mapBindings needs seven entries.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.benefit_root, 1);
        sViewsWithIds.put(ViewIds.benefit_pager, 2);
        sViewsWithIds.put(ViewIds.benefit_top_view, 3);
        sViewsWithIds.put(ViewIds.benefit_bottom_view, 4);
        sViewsWithIds.put(ViewIds.benefit_indicator, 5);
        sViewsWithIds.put(ViewIds.benefit_button, 6);
    }
    /**
     * Starts with every bit set. The constructor's invalidateAll narrows it to 0x1, and
     * executeBindings resets it to zero.
     */
    public long mDirtyFlags = -1L;

    public BenefitDetailBinding2(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    public BenefitDetailBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.view.View) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (com.zenrimex.cyvabex.view.loopviewpager2.CircleLoopViewPage2Indicator) bindings[5]
            , (com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton) bindings[6]
            , (com.zenrimex.cyvabex.vip.JTBenefitDetailRoundConstraintLayout) bindings[1]
            , (android.view.View) bindings[4]
            , (androidx.viewpager2.widget.ViewPager2) bindings[2]
            );
        this.rootLayout.setTag(null);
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
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
