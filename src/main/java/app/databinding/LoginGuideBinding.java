/*
 * Binds a login guide screen made of a toolbar, several option rows and a footer. It fills their
 * texts from string resources and shows one layout only when the login helper reports support.
 * Construction maps a 22-slot array. Slots 0 to 7 hold the root frame and the views whose tags the
 * constructor clears, and every slot but 0 is handed to LoginGuideBaseBinding; the 14 id-mapped
 * views in slots 8 to 21 are never written here. There are no variables or observed fields, so the
 * single bit set by invalidateAll triggers the one-time setup in executeBindings, and later
 * rebinds do nothing until invalidateAll runs again.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.zenrimex.cyvabex.helpers.HuaweiLoginHelper;

import app.binding.BindingAdapters;
import app.res.StringIds;
import app.res.ViewIds;

public class LoginGuideBinding extends LoginGuideBaseBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Each id maps a view to a fixed slot in the mapBindings array. The numbers must stay
        // unique and below the 22 passed to mapBindings.
        sViewsWithIds.put(ViewIds.extraTextView, 8);
        sViewsWithIds.put(ViewIds.firstOptionLayout, 9);
        sViewsWithIds.put(ViewIds.firstOptionIcon, 10);
        sViewsWithIds.put(ViewIds.firstOptionEndIcon, 11);
        sViewsWithIds.put(ViewIds.secondOptionLayout, 12);
        sViewsWithIds.put(ViewIds.secondOptionIcon, 13);
        sViewsWithIds.put(ViewIds.secondOptionEndIcon, 14);
        sViewsWithIds.put(ViewIds.secondOptionProgress, 15);
        sViewsWithIds.put(ViewIds.thirdOptionIcon, 16);
        sViewsWithIds.put(ViewIds.thirdOptionEndIcon, 17);
        sViewsWithIds.put(ViewIds.thirdOptionProgress, 18);
        sViewsWithIds.put(ViewIds.fourthOptionLayout, 19);
        sViewsWithIds.put(ViewIds.fourthOptionIcon, 20);
        sViewsWithIds.put(ViewIds.fourthOptionEndIcon, 21);
    }

    // Dirty Flags
    public long mDirtyFlags = -1L;
    @NonNull
    public final FrameLayout frameLayout;

    public LoginGuideBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }

    public LoginGuideBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (ConstraintLayout) bindings[9]
                , (ConstraintLayout) bindings[12]
                , (ConstraintLayout) bindings[5]
                , (ConstraintLayout) bindings[19]
                , (AppCompatImageView) bindings[11]
                , (AppCompatImageView) bindings[14]
                , (AppCompatImageView) bindings[17]
                , (AppCompatImageView) bindings[21]
                , (AppCompatImageView) bindings[10]
                , (AppCompatImageView) bindings[13]
                , (AppCompatImageView) bindings[16]
                , (AppCompatImageView) bindings[20]
                , (ProgressBar) bindings[15]
                , (ProgressBar) bindings[18]
                , (Toolbar) bindings[1]
                , (AppCompatTextView) bindings[3]
                , (TextView) bindings[4]
                , (TextView) bindings[6]
                , (TextView) bindings[7]
                , (TextView) bindings[2]
                , (TextView) bindings[8]
        );
        // Clearing these tags removes the markers that mapBindings matched on, and setRootTag then
        // attaches this binding to the root.
        this.huaweiLoginLayout.setTag(null);
        this.frameLayout = (FrameLayout) bindings[0];
        this.frameLayout.setTag(null);
        this.toolbar.setTag(null);
        this.firstOptionText.setTag(null);
        this.secondOptionText.setTag(null);
        this.thirdOptionText.setTag(null);
        this.moreOptionText.setTag(null);
        this.footerText.setTag(null);
        setRootTag(root);
        // Replaces the field's initial -1 with bit 1 and schedules the first rebind.
        invalidateAll();
    }

    @Override
    public boolean onFieldChange(int id, @Nullable Object obj, int fieldId) {
        return false;
    }

    // Execute Bindings
    @Override
    public void executeBindings() {
        long dirtyFlags;
        // The flags are read and reset under the lock, so a concurrent invalidateAll sets a fresh
        // bit for the next pass rather than being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Bit 1 comes only from invalidateAll, so every text and visibility below is set once per
        // full invalidation and left alone otherwise.
        if ((dirtyFlags & 1L) != 0) {
            dirtyFlags |= HuaweiLoginHelper.getInstance().isSupport(getRoot().getContext()) ? 4L : 2L;
            // The Huawei login entry is only shown where Huawei login is supported
            this.huaweiLoginLayout.setVisibility(HuaweiLoginHelper.getInstance().isSupport(getRoot().getContext()) ? 0 : 8);
            BindingAdapters.setNavigationVisible(this.toolbar, false);
            // Each option label is substituted into the shared option format string, so changing
            // that format changes all three rows at once.
            TextViewBindingAdapter.setText(this.firstOptionText, this.firstOptionText.getResources().getString(StringIds.loginOptionFormat, this.firstOptionText.getResources().getString(StringIds.loginOptionFirst)));
            TextViewBindingAdapter.setText(this.secondOptionText, this.secondOptionText.getResources().getString(StringIds.loginOptionFormat, this.secondOptionText.getResources().getString(StringIds.loginOptionSecond)));
            TextViewBindingAdapter.setText(this.thirdOptionText, this.thirdOptionText.getResources().getString(StringIds.loginOptionFormat, this.thirdOptionText.getResources().getString(StringIds.loginOptionThird)));
            // The more-option label is lowercased with the default locale before it is placed in
            // its own format.
            TextViewBindingAdapter.setText(this.moreOptionText, this.moreOptionText.getResources().getString(StringIds.loginOptionMoreFormat, this.moreOptionText.getResources().getString(StringIds.loginOptionMore).toLowerCase()));
            // The footer format takes two arguments, filled in order with the first and second
            // footer strings.
            TextViewBindingAdapter.setText(this.footerText, this.footerText.getResources().getString(StringIds.loginFooterFormat, this.footerText.getResources().getString(StringIds.loginFooterFirst), this.footerText.getResources().getString(StringIds.loginFooterSecond)));
        }
    }

    // Invalidate
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns true for every id without storing anything, since this binding keeps no
        // variables.
        return true;
    }
}
