/*
 * Binds the benefit-detail layout to fields. The mapper fills a seven-slot array: slot 0 is the
 * root and slots 1 to 6 hold the views listed by id. The parent class receives these slots in its
 * own parameter order. No expressions are bound, so executeBindings only clears the dirty flags.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import app.res.ViewIds;

import com.zenrimex.cyvabex.vip.JTBenefitDetailRoundConstraintLayout;

public class BenefitDetailBinding extends BenefitDetailBindingBase2 {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots 1 to 6; slot 0 is the root, which is why mapBindings is given 7
     * slots.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.roundLayout, 1);
        sViewsWithIds.put(ViewIds.viewPager, 2);
        sViewsWithIds.put(ViewIds.backgroundView, 3);
        sViewsWithIds.put(ViewIds.dividerView, 4);
        sViewsWithIds.put(ViewIds.titleText, 5);
        sViewsWithIds.put(ViewIds.subtitleText, 6);
    }

    /**
     * Starts with all bits set, so the binding reports pending work until the first
     * executeBindings clears it.
     */
    public long mDirtyFlags = -1L;
    public BenefitDetailBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    public BenefitDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts must match the layout's view types; for example, slot 1 must be the round
        // constraint layout and slot 2 the ViewPager2. The order here is the parent constructor's
        // parameter order, so slot numbers appear out of sequence.
        super(bindingComponent, root, 0
            , (View) bindings[3]
            , (ConstraintLayout) bindings[0]
            , (JTBenefitDetailRoundConstraintLayout) bindings[1]
            , (View) bindings[4]
            , (AppCompatTextView) bindings[6]
            , (AppCompatTextView) bindings[5]
            , (ViewPager2) bindings[2]
        );
        // The parent class keeps the root in rootLayout; its binding tag is cleared once mapping
        // is done.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any change sets the single flag 0x1 and asks for a rebind, even though the
                // rebind has nothing to apply.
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
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        // Clears the pending state under the same lock that invalidateAll and hasPendingBindings
        // use, so the three agree.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
