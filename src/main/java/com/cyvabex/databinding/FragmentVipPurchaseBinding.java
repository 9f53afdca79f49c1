/*
 * Binds 25 views of a purchase screen to typed fields and carries one nullable VipPlan variable. A
 * bit word records what needs rebinding. mapBindings fills a 26-slot array from the inflated tree,
 * and the array constructor casts slots 1 to 25 into fields in the order of sViewsWithIds. Callers
 * set the plan either directly through setPlan or generically through setVariable with the BR.plan
 * id. setPlan stores it, sets bit 0x1L, notifies property callbacks and schedules a rebind.
 * invalidateAll instead resets the word to the full-rebind bit 0x2L. executeBindings takes and
 * zeroes the word under the lock, so hasPendingBindings turns false after each pass.
 */
package com.cyvabex.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cyvabex.BR;
import com.google.android.material.appbar.MaterialToolbar;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.vip.VipPurchaseSupportFragment.VipPlan;

/**
 * Binding of layout fragment_vip_purchase: the views that its screen reads.
 */
public class FragmentVipPurchaseBinding extends ViewDataBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Twenty-five ids take slots 1 to 25. Slot 0 stays free for the root, so the array passed
        // to mapBindings needs 26 entries.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.clYearly, 2);
        sViewsWithIds.put(R.id.tvYearlyPrice, 3);
        sViewsWithIds.put(R.id.tvYearlyPrice1, 4);
        sViewsWithIds.put(R.id.tvYearlyFreeTrial, 5);
        sViewsWithIds.put(R.id.tvSavePercent, 6);
        sViewsWithIds.put(R.id.clMonthly, 7);
        sViewsWithIds.put(R.id.tvMonthlyPrice, 8);
        sViewsWithIds.put(R.id.tvMonthlyPrice1, 9);
        sViewsWithIds.put(R.id.tvMonthlyFreeTrial, 10);
        sViewsWithIds.put(R.id.clYearlyGiftContainer, 11);
        sViewsWithIds.put(R.id.ivYearlyGiftImageStart, 12);
        sViewsWithIds.put(R.id.tvYearlyGiftTitle, 13);
        sViewsWithIds.put(R.id.ivYearlyGiftImageEnd, 14);
        sViewsWithIds.put(R.id.groupSubs, 15);
        sViewsWithIds.put(R.id.switchAutoRenew, 16);
        sViewsWithIds.put(R.id.tvAutoRenewSavePercent, 17);
        sViewsWithIds.put(R.id.llSubscribeContainer, 18);
        sViewsWithIds.put(R.id.flSubscribe, 19);
        sViewsWithIds.put(R.id.tvSubscribe, 20);
        sViewsWithIds.put(R.id.tvCancelSubscription, 21);
        sViewsWithIds.put(R.id.tvSubscriptionTip, 22);
        sViewsWithIds.put(R.id.tvSubscriptionNote, 23);
        sViewsWithIds.put(R.id.tvTerms, 24);
        sViewsWithIds.put(R.id.tvPrivacy, 25);
    }

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final ConstraintLayout clYearly;

    @NonNull
    public final AppCompatTextView tvYearlyPrice;

    @NonNull
    public final AppCompatTextView tvYearlyPrice1;

    @NonNull
    public final AppCompatTextView tvYearlyFreeTrial;

    @NonNull
    public final AppCompatTextView tvSavePercent;

    @NonNull
    public final ConstraintLayout clMonthly;

    @NonNull
    public final AppCompatTextView tvMonthlyPrice;

    @NonNull
    public final AppCompatTextView tvMonthlyPrice1;

    @NonNull
    public final AppCompatTextView tvMonthlyFreeTrial;

    @NonNull
    public final ConstraintLayout clYearlyGiftContainer;

    @NonNull
    public final AppCompatImageView ivYearlyGiftImageStart;

    @NonNull
    public final AppCompatTextView tvYearlyGiftTitle;

    @NonNull
    public final AppCompatImageView ivYearlyGiftImageEnd;

    @NonNull
    public final Group groupSubs;

    @NonNull
    public final SwitchCompat switchAutoRenew;

    @NonNull
    public final AppCompatTextView tvAutoRenewSavePercent;

    @NonNull
    public final LinearLayout llSubscribeContainer;

    @NonNull
    public final FrameLayout flSubscribe;

    @NonNull
    public final AppCompatTextView tvSubscribe;

    @NonNull
    public final AppCompatTextView tvCancelSubscription;

    @NonNull
    public final AppCompatTextView tvSubscriptionTip;

    @NonNull
    public final AppCompatTextView tvSubscriptionNote;

    @NonNull
    public final AppCompatTextView tvTerms;

    @NonNull
    public final AppCompatTextView tvPrivacy;

    /**
     * May be null before any setPlan call or after setPlan(null). Since it is protected,
     * subclasses can read it directly as well as through getPlan.
     */
    @Nullable
    protected VipPlan mPlan;

    /**
     * One bit per variable, and 0x2L for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public FragmentVipPurchaseBinding(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // 26 counts the root plus the 25 mapped ids. It has to move in step with sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds));
    }

    protected FragmentVipPurchaseBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // Zero observable local fields are registered, matching an onFieldChange that ignores
        // every call.
        super(bindingComponent, root, 0);
        this.toolbar = (MaterialToolbar) bindings[1];
        this.clYearly = (ConstraintLayout) bindings[2];
        this.tvYearlyPrice = (AppCompatTextView) bindings[3];
        this.tvYearlyPrice1 = (AppCompatTextView) bindings[4];
        this.tvYearlyFreeTrial = (AppCompatTextView) bindings[5];
        this.tvSavePercent = (AppCompatTextView) bindings[6];
        this.clMonthly = (ConstraintLayout) bindings[7];
        this.tvMonthlyPrice = (AppCompatTextView) bindings[8];
        this.tvMonthlyPrice1 = (AppCompatTextView) bindings[9];
        this.tvMonthlyFreeTrial = (AppCompatTextView) bindings[10];
        this.clYearlyGiftContainer = (ConstraintLayout) bindings[11];
        this.ivYearlyGiftImageStart = (AppCompatImageView) bindings[12];
        this.tvYearlyGiftTitle = (AppCompatTextView) bindings[13];
        this.ivYearlyGiftImageEnd = (AppCompatImageView) bindings[14];
        this.groupSubs = (Group) bindings[15];
        this.switchAutoRenew = (SwitchCompat) bindings[16];
        this.tvAutoRenewSavePercent = (AppCompatTextView) bindings[17];
        this.llSubscribeContainer = (LinearLayout) bindings[18];
        this.flSubscribe = (FrameLayout) bindings[19];
        this.tvSubscribe = (AppCompatTextView) bindings[20];
        this.tvCancelSubscription = (AppCompatTextView) bindings[21];
        this.tvSubscriptionTip = (AppCompatTextView) bindings[22];
        this.tvSubscriptionNote = (AppCompatTextView) bindings[23];
        this.tvTerms = (AppCompatTextView) bindings[24];
        // Slot 25 is the highest index read, so an array shorter than 26 fails here with
        // ArrayIndexOutOfBoundsException.
        this.tvPrivacy = (AppCompatTextView) bindings[25];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // Sets the full-rebind bit and schedules the first pass, so views get bound once even if
        // no plan is ever supplied.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Plain assignment drops any pending plan bit: a word of 0x1L becomes 0x2L, and the
            // full rebind it now requests covers the plan as well.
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
        // Only the BR.plan id is accepted; any other id returns false and leaves mPlan untouched.
        // A value that is not a VipPlan throws ClassCastException at the cast, while null passes
        // and clears the plan.
        if (BR.plan == variableId) {
            setPlan((VipPlan) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setPlan(@Nullable VipPlan plan) {
        // The plan is stored before the bit is raised, so the scheduled pass that sees the bit
        // also sees the new value.
        this.mPlan = plan;
        synchronized(this) {
            // ORing keeps other pending bits. For example, after invalidateAll the word is 0x2L,
            // and setPlan turns it into 0x3L.
            mDirtyFlags |= 0x1L;
        }
        // Notifies property callbacks registered on this binding that the plan property changed.
        notifyPropertyChanged(BR.plan);
        // Schedules executeBindings. Several setPlan calls before that pass runs share one rebind,
        // and that rebind reads the last stored plan.
        super.requestRebind();
    }

    @Nullable
    public VipPlan getPlan() {
        return mPlan;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The word is copied and zeroed under the same lock that setPlan and invalidateAll
            // use, so a bit cannot be half-written while it is read.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        VipPlan plan = this.mPlan;
    }
}
