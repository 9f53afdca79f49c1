/*
 * Binds an email-verification screen with a toolbar, subtitle, verify button and resend text, plus
 * one loading variable. setLoading stores the state, sets bit 0x1, notifies observers and requests
 * a rebind, and executeBindings then swaps the flags to zero and reads the stored state. The
 * verify button has no id entry, so the tree walk finds it by its binding tag, and the constructor
 * clears that tag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cyvabex.BR;
import com.google.android.material.appbar.MaterialToolbar;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.base.LoadingState;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

/**
 * Binding of layout fragment_support_verify_email: the views that its screen reads.
 */
public class FragmentSupportVerifyEmailBinding extends ViewDataBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.subtitleText, 2);
        // Slot 3 has no id entry because tvVerify is reached through its binding tag.
        sViewsWithIds.put(R.id.tvResend, 4);
    }

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final AppCompatTextView subtitleText;

    @NonNull
    public final ProgressLoadingButton tvVerify;

    @NonNull
    public final AppCompatTextView tvResend;

    @Nullable
    protected LoadingState mLoading;

    /**
     * One bit per variable, and 0x2L for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public FragmentSupportVerifyEmailBinding(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // 5 slots: the root, three id-mapped views and the tag-found tvVerify.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    public FragmentSupportVerifyEmailBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        super(bindingComponent, root, 0);
        this.toolbar = (MaterialToolbar) bindings[1];
        this.subtitleText = (AppCompatTextView) bindings[2];
        this.tvVerify = (ProgressLoadingButton) bindings[3];
        this.tvResend = (AppCompatTextView) bindings[4];
        ((View) bindings[0]).setTag(null);
        // Clears the binding tag that located the verify button, matching the root's cleanup
        // above.
        this.tvVerify.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 0x2 sits just above the loading bit 0x1, so a full rebind never looks like a
            // plain setLoading.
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
        // Only the loading id is accepted, and a value of another type for it fails the
        // LoadingState cast.
        if (BR.loading == variableId) {
            setLoading((LoadingState) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setLoading(@Nullable LoadingState loading) {
        this.mLoading = loading;
        synchronized(this) {
            // OR-ing keeps any full-rebind bit already pending, so flags of 0x2 become 0x3 rather
            // than dropping to 0x1.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.loading);
        super.requestRebind();
    }

    @Nullable
    public LoadingState getLoading() {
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
            // Because the reset happens inside the lock, a setLoading on another thread lands
            // either in this snapshot or in the next pass.
            mDirtyFlags = 0;
        }
        LoadingState loading = this.mLoading;
    }
}
