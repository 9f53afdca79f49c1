/*
 * Binds a subscription plan card. A VipPlan view model supplies resource IDs, colours and a corner
 * radius, and executeBindings pushes them onto the backgrounds, images and texts of the card's
 * views, mostly through BindingAdapters. The constructor maps 29 slots, passes the views to
 * BaseVipCardBinding, clears the tags on the seven views that executeBindings writes to, and
 * schedules a first pass. setVariable or setViewModel stores the plan and sets a dirty bit.
 * executeBindings then takes and clears the flags under the lock and applies every value in one
 * pass.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import app.binding.BindingAdapters;
import app.res.VariableIds;
import app.res.ViewIds;

public class VipCardBinding extends BaseVipCardBinding {

    @Nullable
    public static final IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Lists only slots 8 to 28. Slots 1 to 7 are absent and belong to the seven views whose
        // tags the constructor clears, and slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.toolbar, 8);
        sViewsWithIds.put(ViewIds.priceText, 9);
        sViewsWithIds.put(ViewIds.priceUnitText, 10);
        sViewsWithIds.put(ViewIds.planNameText, 11);
        sViewsWithIds.put(ViewIds.planLayout, 12);
        sViewsWithIds.put(ViewIds.planImage, 13);
        sViewsWithIds.put(ViewIds.planDescText, 14);
        sViewsWithIds.put(ViewIds.checkImage, 15);
        sViewsWithIds.put(ViewIds.benefitTitleText, 16);
        sViewsWithIds.put(ViewIds.benefitSubtitleText, 17);
        sViewsWithIds.put(ViewIds.benefitDescText, 18);
        sViewsWithIds.put(ViewIds.agreementGroup, 19);
        sViewsWithIds.put(ViewIds.agreementCheckBox, 20);
        sViewsWithIds.put(ViewIds.termsText, 21);
        sViewsWithIds.put(ViewIds.privacyText, 22);
        sViewsWithIds.put(ViewIds.policyText, 23);
        sViewsWithIds.put(ViewIds.restoreText, 24);
        sViewsWithIds.put(ViewIds.subscribeText, 25);
        sViewsWithIds.put(ViewIds.bottomLayout, 26);
        sViewsWithIds.put(ViewIds.noticeText, 27);
        sViewsWithIds.put(ViewIds.planCard, 28);
    }
    // 0x1L: viewModel changed, 0x2L: full rebind
    public long mDirtyFlags = -1L;
    @NonNull
    public final ConstraintLayout mboundView0;

    public VipCardBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 29 slots are the root at 0, the seven written views at 1 to 7 and the ID-listed
        // views at 8 to 28.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 29, sIncludes, sViewsWithIds));
    }
    public VipCardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow BaseVipCardBinding's parameter order, not slot numbers; for example the
        // checkbox at slot 20 comes first. Moving one cast shifts the later fields onto the wrong
        // views, and a mismatched type fails with ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.CheckBox) bindings[20]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[12]
            , (com.google.android.material.card.MaterialCardView) bindings[28]
            , (androidx.constraintlayout.widget.Group) bindings[19]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[6]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[15]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[13]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
            , (android.widget.LinearLayout) bindings[26]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[8]
            , (android.widget.TextView) bindings[27]
            , (com.zenrimex.cyvabex.view.VectorCompatTextView) bindings[1]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[11]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[14]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            );
        // Fields such as buttonLayout are assigned by the base constructor, so these setTag calls
        // have to come after super. Exactly these seven views, plus the root, are written by
        // executeBindings.
        this.buttonLayout.setTag(null);
        this.topLayout.setTag(null);
        this.iconImage.setTag(null);
        this.headerIconImage.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.badgeText.setTag(null);
        this.titleText.setTag(null);
        this.actionText.setTag(null);
        setRootTag(root);
        // invalidateAll sets 0x2, so the first pass binds every view before any view model is
        // supplied.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the full-rebind bit, separate from the 0x1 that setViewModel sets.
                // executeBindings tests the mask 0x3, so either bit leads to the same full update.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the viewModel ID is handled; any other ID returns false. A value that is not a
        // VipPlan fails at the cast with ClassCastException.
        if (VariableIds.viewModel == variableId) {
            setViewModel((com.zenrimex.cyvabex.vip.VipPurchaseSupportFragment.VipPlan) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.zenrimex.cyvabex.vip.VipPurchaseSupportFragment.VipPlan ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // OR-ing in 0x1 keeps a pending 0x2 from invalidateAll instead of overwriting it; for
            // example 0x2 becomes 0x3.
            mDirtyFlags |= 0x1L;
        }
        // Notifies listeners registered for the viewModel property, then asks the base class to
        // schedule executeBindings.
        notifyPropertyChanged(VariableIds.viewModel);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Copying and then zeroing the flags inside one lock means a change made during this pass
        // sets a fresh bit and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.zenrimex.cyvabex.vip.VipPurchaseSupportFragment.VipPlan viewModel = mViewModel;
        // There is one local per VipPlan accessor. All of them are recomputed whenever any dirty
        // bit is set, because the plan is the only variable.
        int viewModelLineColor = 0;
        int viewModelIcon = 0;
        int viewModelIconColor = 0;
        int viewModelBoxTitle = 0;
        int viewModelPriceColor = 0;
        int viewModelBadge = 0;
        int viewModelBtn = 0;
        int viewModelBadgeColorRootGetContext = 0;
        float viewModelBadgeCorner = 0.0F;
        int viewModelLabelBackground = 0;
        if ((dirtyFlags & 0x3L) != 0) {

                if (viewModel != null) {
                    viewModelLineColor = viewModel.lineColor();
                    viewModelIcon = viewModel.icon();
                    viewModelIconColor = viewModel.iconColor();
                    viewModelBoxTitle = viewModel.boxTitle();
                    viewModelPriceColor = viewModel.priceColor();
                    viewModelBadge = viewModel.badge();
                    viewModelBtn = viewModel.btn();
                    // badgeColor is the only accessor that needs a Context, which is taken from
                    // the root view. Its result goes to setTextColor below, which takes a colour
                    // value rather than a resource ID.
                    viewModelBadgeColorRootGetContext = viewModel.badgeColor(getRoot().getContext());
                    viewModelBadgeCorner = viewModel.badgeCorner();
                    viewModelLabelBackground = viewModel.labelBackground();
                }
        }
        // Views are bound even without a view model, then with zero values
        if ((dirtyFlags & 0x3L) != 0) {
                    // btn() feeds the backgrounds of both buttonLayout and topLayout, so a plan
                    // returning one drawable ID gives both layouts the same background.
                    BindingAdapters.bindBackground(this.buttonLayout, viewModelBtn);
                    BindingAdapters.bindBackground(this.topLayout, viewModelBtn);
                    // priceColor() is passed to bindImage for both image views, and icon() sets
                    // the root's background.
                    BindingAdapters.bindImage(this.iconImage, viewModelPriceColor);
                    BindingAdapters.bindImage(this.headerIconImage, viewModelPriceColor);
                    BindingAdapters.bindBackground(this.mboundView0, viewModelIcon);
                    // setText(int) resolves viewModelBadge as a string resource ID, not as literal
                    // text.
                    this.badgeText.setText(viewModelBadge);
                    this.badgeText.setTextColor(viewModelBadgeColorRootGetContext);
                    // boxTitle() becomes the badge's background colour, and badgeCorner() sets its
                    // corner radius through a separate adapter.
                    BindingAdapters.bindBackgroundColor(this.badgeText, viewModelBoxTitle);
                    BindingAdapters.bindCornerRadius(this.badgeText, viewModelBadgeCorner);
                    BindingAdapters.bindBackground(this.titleText, viewModelLabelBackground);
                    BindingAdapters.bindBackground(this.actionText, viewModelLineColor);
                    // actionText takes lineColor() as a background through bindBackground, while
                    // iconColor() is set directly as its text colour.
                    this.actionText.setTextColor(viewModelIconColor);
        }
    }
}
