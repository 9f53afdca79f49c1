/*
 * Binds the ID sign-up screen's toolbar, title, ID input, loading progress bar and continue
 * button. It drives the progress bar's visibility from a nullable Boolean loading variable.
 * setLoading stores the value, sets dirty bit 0x1 and requests a rebind, and executeBindings later
 * reads the stored value and shows or hides pbLoading. invalidateAll sets bit 0x2 instead.
 * executeBindings checks both bits with the mask 0x3, so either a variable change or a full rebind
 * reapplies the visibility. Because the constructor calls invalidateAll, the first pass sets the
 * visibility even if setLoading is never called.
 */
package com.cyvabex.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cyvabex.BR;
import com.google.android.material.appbar.MaterialToolbar;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

/**
 * Binding of layout fragment_nav_cyvabex_id_sign_up_pick_id: the views that its screen reads.
 */
public class FragmentNavCyvabexIdSignUpPickIdBinding extends ViewDataBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // pbLoading, at slot 4, has no entry here. The constructor still reads slot 4 for it and
        // later clears that view's tag.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.titleText, 2);
        sViewsWithIds.put(R.id.etCyvaBexId, 3);
        sViewsWithIds.put(R.id.tvContinue, 5);
    }

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final AppCompatTextView titleText;

    @NonNull
    public final AppCompatEditText etCyvaBexId;

    @NonNull
    public final ProgressBar pbLoading;

    @NonNull
    public final ProgressLoadingButton tvContinue;

    /**
     * Null until setLoading is called. executeBindings treats null as false, so the bar starts
     * hidden.
     */
    @Nullable
    protected Boolean mLoading;

    /**
     * One bit per variable, and 0x2L for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public FragmentNavCyvabexIdSignUpPickIdBinding(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    public FragmentNavCyvabexIdSignUpPickIdBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        super(bindingComponent, root, 0);
        this.toolbar = (MaterialToolbar) bindings[1];
        this.titleText = (AppCompatTextView) bindings[2];
        this.etCyvaBexId = (AppCompatEditText) bindings[3];
        this.pbLoading = (ProgressBar) bindings[4];
        this.tvContinue = (ProgressLoadingButton) bindings[5];
        ((View) bindings[0]).setTag(null);
        this.pbLoading.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // Only BR.loading is accepted. The value is cast to Boolean, so any other type throws
        // ClassCastException, while null is passed through.
        if (BR.loading == variableId) {
            setLoading((Boolean) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setLoading(@Nullable Boolean loading) {
        this.mLoading = loading;
        synchronized(this) {
            // ORed in so that a pending 0x2 full-rebind bit survives.
            mDirtyFlags |= 0x1L;
        }
        // Lets observers of this binding's loading property hear of the change before the view
        // update is scheduled.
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
        Boolean loading = this.mLoading;
        if ((dirtyFlags & 0x3L) != 0) {
            // safeUnbox turns null into false. For example, setLoading(true) makes the bar
            // VISIBLE, while setLoading(false) or setLoading(null) makes it GONE and frees its
            // layout space.
            this.pbLoading.setVisibility(safeUnbox(loading) ? View.VISIBLE : View.GONE);
        }
    }
}
