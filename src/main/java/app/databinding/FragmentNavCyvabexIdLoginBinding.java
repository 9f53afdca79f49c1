/*
 * Binds a sign-in layout to seven views. Seven ids map to slots 1 to 7, mapBindings fills an
 * eight-slot array from the inflated tree, and the constructor casts each slot into a public final
 * field for the screen to read. No variables or observed fields exist, so each rebind only clears
 * the dirty flags.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputLayout;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

/**
 * Binding of layout fragment_nav_cyvabex_id_login: the views that its screen reads.
 */
public class FragmentNavCyvabexIdLoginBinding extends ViewDataBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // These slot numbers must match the indexes the constructor reads. For example, moving
        // tilPassword to slot 5 here alone would leave the TextInputLayout at bindings[5], and the
        // cast to ProgressLoadingButton for plbLogin would throw.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.etId, 2);
        sViewsWithIds.put(R.id.tilPassword, 3);
        sViewsWithIds.put(R.id.etPassword, 4);
        sViewsWithIds.put(R.id.plbLogin, 5);
        sViewsWithIds.put(R.id.plbForgotPassword, 6);
        sViewsWithIds.put(R.id.tvToPhoneLogin, 7);
    }

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final AppCompatEditText etId;

    @NonNull
    public final TextInputLayout tilPassword;

    @NonNull
    public final AppCompatEditText etPassword;

    @NonNull
    public final ProgressLoadingButton plbLogin;

    @NonNull
    public final ProgressLoadingButton plbForgotPassword;

    @NonNull
    public final AppCompatTextView tvToPhoneLogin;

    /**
     * 0x1L asks for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public FragmentNavCyvabexIdLoginBinding(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // 8 is the highest slot, 7, plus slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    public FragmentNavCyvabexIdLoginBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // No observed fields, so onFieldChange has nothing to react to.
        super(bindingComponent, root, 0);
        this.toolbar = (MaterialToolbar) bindings[1];
        this.etId = (AppCompatEditText) bindings[2];
        this.tilPassword = (TextInputLayout) bindings[3];
        this.etPassword = (AppCompatEditText) bindings[4];
        this.plbLogin = (ProgressLoadingButton) bindings[5];
        this.plbForgotPassword = (ProgressLoadingButton) bindings[6];
        this.tvToPhoneLogin = (AppCompatTextView) bindings[7];
        ((View) bindings[0]).setTag(null);
        // Stores this binding on the root so the library can return it for that view.
        setRootTag(root);
        // Marks the binding pending and queues a pass that only resets the flags.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 1 replaces the initial -1L; both count as pending.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until executeBindings has run.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout declares no variables, so every id is refused.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, because no object was registered for observation.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Cleared under the lock that invalidateAll uses, so the pending state never goes
            // missing between the read and the reset.
            mDirtyFlags = 0;
        }
    }
}
