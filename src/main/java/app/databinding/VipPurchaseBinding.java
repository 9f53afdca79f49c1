/*
 * Binds the VIP purchase screen to a VipPlan. The constructor maps a 29-slot array, passes the
 * views to the superclass, clears the mapping tags on the views that later take bound values and
 * starts with a full rebind pending. setPlan stores the plan, raises bit 0 of mDirtyFlags and
 * schedules a rebind. executeBindings then copies and clears the flags under the lock and pushes
 * the plan's styling values into layouts, images, title and labels through BindingAdapters.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.zenrimex.cyvabex.vip.VipPurchaseSupportFragment;
import com.zenrimex.cyvabex.view.VectorCompatTextView;

import app.binding.BindingAdapters;
import app.res.VariableIds;
import app.res.ViewIds;

public class VipPurchaseBinding extends BaseVipCardBinding {
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Id-mapped views take slots 8 to 28; slots 1 to 7 are not listed here, and slot 0 is the
     * root.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final ConstraintLayout container;
    /**
     * Starts at -1; the constructor's invalidateAll replaces it with 2, so the first
     * executeBindings applies values even if setPlan was never called.
     */
    public long mDirtyFlags = -1L;

    static {
        sViewsWithIds.put(ViewIds.vipToolbar, 8);
        sViewsWithIds.put(ViewIds.vipHeaderText, 9);
        sViewsWithIds.put(ViewIds.vipHeaderSubText, 10);
        sViewsWithIds.put(ViewIds.vipHeaderExtraText, 11);
        sViewsWithIds.put(ViewIds.vipBodyLayout, 12);
        sViewsWithIds.put(ViewIds.vipBodyImage, 13);
        sViewsWithIds.put(ViewIds.vipBodyText, 14);
        sViewsWithIds.put(ViewIds.vipBodyIcon, 15);
        sViewsWithIds.put(ViewIds.vipBodyTitleText, 16);
        sViewsWithIds.put(ViewIds.vipBodyDetailText, 17);
        sViewsWithIds.put(ViewIds.vipBodyExtraText, 18);
        sViewsWithIds.put(ViewIds.vipFooterGroup, 19);
        sViewsWithIds.put(ViewIds.vipFooterCheckBox, 20);
        sViewsWithIds.put(ViewIds.vipFooterText, 21);
        sViewsWithIds.put(ViewIds.vipFooterSubText, 22);
        sViewsWithIds.put(ViewIds.vipFooterExtraText, 23);
        sViewsWithIds.put(ViewIds.vipFooterNoteText, 24);
        sViewsWithIds.put(ViewIds.vipFooterHintText, 25);
        sViewsWithIds.put(ViewIds.vipFooterLayout, 26);
        sViewsWithIds.put(ViewIds.vipFooterActionText, 27);
        sViewsWithIds.put(ViewIds.vipFooterCard, 28);
    }

    public VipPurchaseBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 29, sIncludes, sViewsWithIds));
    }

    public VipPurchaseBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The superclass takes the views in its own parameter order, not slot order. For example,
        // slot 20, the check box, comes first, and the root at slot 0 is not passed at all.
        super(bindingComponent, root, 0, (CheckBox) bindings[20], (ConstraintLayout) bindings[5], (ConstraintLayout) bindings[2], (ConstraintLayout) bindings[12], (MaterialCardView) bindings[28], (Group) bindings[19], (AppCompatImageView) bindings[6], (AppCompatImageView) bindings[15], (AppCompatImageView) bindings[13], (AppCompatImageView) bindings[4], (LinearLayout) bindings[26], (MaterialToolbar) bindings[8], (TextView) bindings[27], (VectorCompatTextView) bindings[1], (TextView) bindings[18], (TextView) bindings[16], (TextView) bindings[17], (TextView) bindings[25], (TextView) bindings[3], (TextView) bindings[21], (TextView) bindings[7], (TextView) bindings[23], (TextView) bindings[22], (TextView) bindings[24], (TextView) bindings[11], (AppCompatTextView) bindings[14], (TextView) bindings[9], (TextView) bindings[10]);
        // These views and the root container are exactly the ones executeBindings updates; their
        // tags are cleared once mapping is done.
        this.lowerLayout.setTag(null);
        this.upperLayout.setTag(null);
        this.lowerImage.setTag(null);
        this.upperImage.setTag(null);
        this.container = (ConstraintLayout) bindings[0];
        this.container.setTag(null);
        this.titleText.setTag(null);
        this.upperLabel.setTag(null);
        this.lowerLabel.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The value is replaced rather than OR-ed: bit 1 already triggers the full pass, so a
            // pending bit 0 can be dropped.
            this.mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only the plan variable is accepted; returning false for any other id tells the caller
        // this layout does not use it.
        if (VariableIds.plan == variableId) {
            setPlan((VipPurchaseSupportFragment.VipPlan) variable);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setPlan(VipPurchaseSupportFragment.VipPlan plan) {
        this.plan = plan;
        synchronized (this) {
            // For example, after construction the flags are 2; setPlan makes them 3, and either
            // bit alone is enough for executeBindings to apply values.
            this.mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(VariableIds.plan);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copying and then zeroing under the lock means a setPlan arriving during the pass
            // sets bit 0 again and triggers another pass rather than being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        VipPurchaseSupportFragment.VipPlan plan = this.plan;
        int titleRes = 0;
        float titlePadding = 0.0F;
        int titleIconRes = 0;
        int lowerLabelTextColor = 0;
        int upperLabelBackgroundRes = 0;
        int layoutBackgroundRes = 0;
        int titleColor = 0;
        int lowerLabelBackgroundRes = 0;
        int imageRes = 0;
        int backgroundRes = 0;
        // bit 0: plan changed, bit 1: full rebind requested
        if ((dirtyFlags & 3L) != 0) {
            // With a null plan every value keeps its default of 0 or 0.0F, and the views are still
            // updated with those zeros.
            if (plan != null) {
                titleRes = plan.getTitleRes();
                titleIconRes = plan.getTitleIconRes();
                lowerLabelTextColor = plan.getLowerLabelTextColor();
                upperLabelBackgroundRes = plan.getUpperLabelBackgroundRes();
                titlePadding = plan.getTitlePadding();
                layoutBackgroundRes = plan.getLayoutBackgroundRes();
                titleColor = plan.getTitleColor(this.getRoot().getContext());
                lowerLabelBackgroundRes = plan.getLowerLabelBackgroundRes();
                imageRes = plan.getImageRes();
                backgroundRes = plan.getBackgroundRes();
            }
        }
        // The same mask is tested again for the view updates, so values are pushed only when a
        // plan change or full rebind is pending. Both layouts share one background, and both
        // images share one image resource.
        if ((dirtyFlags & 3L) != 0) {
            BindingAdapters.setBackgroundRes(this.lowerLayout, layoutBackgroundRes);
            BindingAdapters.setBackgroundRes(this.upperLayout, layoutBackgroundRes);
            BindingAdapters.setImageRes(this.lowerImage, imageRes);
            BindingAdapters.setImageRes(this.upperImage, imageRes);
            BindingAdapters.setBackgroundRes(this.container, backgroundRes);
            this.titleText.setText(titleRes);
            this.titleText.setTextColor(titleColor);
            BindingAdapters.setVectorStartIcon(this.titleText, titleIconRes);
            BindingAdapters.setVectorPadding(this.titleText, titlePadding);
            BindingAdapters.setBackgroundRes(this.upperLabel, upperLabelBackgroundRes);
            BindingAdapters.setBackgroundRes(this.lowerLabel, lowerLabelBackgroundRes);
            this.lowerLabel.setTextColor(lowerLabelTextColor);
        }
    }
}
