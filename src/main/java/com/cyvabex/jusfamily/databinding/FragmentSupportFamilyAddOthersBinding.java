/*
 * Binds a family-id string and a loading flag to a screen with a toolbar, an id text, a progress
 * bar and two action views. Each setter stores its value, sets its own dirty bit, notifies
 * observers and schedules a rebind. executeBindings then takes and zeroes the bits under the lock
 * and updates only the views whose inputs changed. The id sets the text and whether sharing is
 * enabled, and the loading flag sets the bar's visibility and whether inviting is enabled. The
 * full-rebind bit forces both groups.
 */
package com.cyvabex.jusfamily.databinding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.cyvabex.BR;
import com.google.android.material.appbar.MaterialToolbar;
import com.zenrimex.cyvabex.R;

/**
 * Binding of layout fragment_support_family_add_others: the views that its screen reads.
 */
public class FragmentSupportFamilyAddOthersBinding extends ViewDataBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the toolbar is keyed by id; slots 2 to 5 are filled from the layout's per-view
        // binding tags, which the constructor clears after reading.
        sViewsWithIds.put(R.id.toolbar, 1);
    }

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final AppCompatTextView tvFamilyId;

    @NonNull
    public final ProgressBar pbLoading;

    @NonNull
    public final AppCompatTextView tvInvite;

    @NonNull
    public final AppCompatTextView tvShare;

    @Nullable
    protected String mFamilyId;

    @Nullable
    protected Boolean mLoading;

    /**
     * One bit per variable, and 0x4L for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public FragmentSupportFamilyAddOthersBinding(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // Size 6 covers the root and slots 1 to 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    public FragmentSupportFamilyAddOthersBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        super(bindingComponent, root, 0);
        this.toolbar = (MaterialToolbar) bindings[1];
        this.tvFamilyId = (AppCompatTextView) bindings[2];
        this.pbLoading = (ProgressBar) bindings[3];
        this.tvInvite = (AppCompatTextView) bindings[4];
        this.tvShare = (AppCompatTextView) bindings[5];
        ((View) bindings[0]).setTag(null);
        // These four views carried binding tags so the walk could find them; clearing the tags
        // frees them once the views are held in fields.
        this.tvFamilyId.setTag(null);
        this.pbLoading.setTag(null);
        this.tvInvite.setTag(null);
        this.tvShare.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x4L is the full-rebind bit, and both masks in executeBindings include it, so a full
            // rebind refreshes all four bound views even when both variables are still null.
            mDirtyFlags = 0x4L;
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
        // A matching id casts the value to the setter's type, so a value of another type throws
        // ClassCastException; an unknown id returns false and changes nothing.
        if (BR.familyId == variableId) {
            setFamilyId((String) variable);
        }
        else if (BR.loading == variableId) {
            setLoading((Boolean) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setFamilyId(@Nullable String familyId) {
        this.mFamilyId = familyId;
        synchronized(this) {
            // Bit 0x1L marks the id as changed; OR keeps any pending loading or full-rebind bit.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.familyId);
        super.requestRebind();
    }

    @Nullable
    public String getFamilyId() {
        return mFamilyId;
    }

    public void setLoading(@Nullable Boolean loading) {
        this.mLoading = loading;
        synchronized(this) {
            // Bit 0x2L marks the loading flag; OR keeps any pending id bit.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.loading);
        super.requestRebind();
    }

    @Nullable
    public Boolean getLoading() {
        return mLoading;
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
            mDirtyFlags = 0;
        }
        // The fields are read after the flags are taken, so a setter that runs in between sets its
        // bit again and triggers another pass with the same or newer value.
        String familyId = this.mFamilyId;
        Boolean loading = this.mLoading;
        // 0x5L is the id bit plus the full bit. For example, after setFamilyId("F12") the flags
        // are 0x1, and 0x1 & 0x5 = 1, so the text shows F12 and share is enabled; a null or empty
        // id disables share.
        if ((dirtyFlags & 0x5L) != 0) {
            TextViewBindingAdapter.setText(this.tvFamilyId, familyId);
            this.tvShare.setEnabled(!TextUtils.isEmpty(familyId));
        }
        // 0x6L is the loading bit plus the full bit. After only setLoading(true) the flags are
        // 0x2, which skip the id block and enter here, so the bar shows and invite is disabled;
        // safeUnbox turns a null flag into false, which hides the bar and enables invite.
        if ((dirtyFlags & 0x6L) != 0) {
            this.pbLoading.setVisibility(safeUnbox(loading) ? View.VISIBLE : View.GONE);
            this.tvInvite.setEnabled(!safeUnbox(loading));
        }
    }
}
