/*
 * Binds fragment_nav_password and exposes ten views as final fields: a toolbar, two
 * TextInputLayout and AppCompatEditText pairs, four VectorCompatTextView condition labels and a
 * ProgressLoadingButton. The id map assigns slots 1 to 10, mapBindings fills an 11-slot array from
 * root, and the long constructor casts each slot into its field before clearing the root's plain
 * tag, linking root to this binding and forcing a rebind. That rebind only resets mDirtyFlags
 * because nothing here is bound to data.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputLayout;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.view.VectorCompatTextView;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

/**
 * Binding of layout fragment_nav_password: the views that its screen reads.
 */
public class FragmentNavPasswordBinding extends ViewDataBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot numbers are local to this class; R.id.tilConfirmPassword is slot 4 here but slot 6
        // in FragmentNavChangePasswordBinding, so the two maps cannot be swapped.
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.tilPassword, 2);
        sViewsWithIds.put(R.id.etPassword, 3);
        sViewsWithIds.put(R.id.tilConfirmPassword, 4);
        sViewsWithIds.put(R.id.etConfirmPassword, 5);
        sViewsWithIds.put(R.id.tvConditionLength, 6);
        sViewsWithIds.put(R.id.tvConditionUpperCaseLetter, 7);
        sViewsWithIds.put(R.id.tvConditionLowerCaseLetter, 8);
        sViewsWithIds.put(R.id.tvConditionNumber, 9);
        sViewsWithIds.put(R.id.tvContinue, 10);
    }

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final TextInputLayout tilPassword;

    @NonNull
    public final AppCompatEditText etPassword;

    @NonNull
    public final TextInputLayout tilConfirmPassword;

    @NonNull
    public final AppCompatEditText etConfirmPassword;

    @NonNull
    public final VectorCompatTextView tvConditionLength;

    @NonNull
    public final VectorCompatTextView tvConditionUpperCaseLetter;

    @NonNull
    public final VectorCompatTextView tvConditionLowerCaseLetter;

    @NonNull
    public final VectorCompatTextView tvConditionNumber;

    @NonNull
    public final ProgressLoadingButton tvContinue;

    /**
     * 0x1L asks for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public FragmentNavPasswordBinding(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // 11 is slot 10, the highest id slot, plus one, with slot 0 for the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    public FragmentNavPasswordBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        super(bindingComponent, root, 0);
        // Each cast takes the index its id was put at, e.g. bindings[5] for
        // R.id.etConfirmPassword, and throws ClassCastException on a type mismatch.
        this.toolbar = (MaterialToolbar) bindings[1];
        this.tilPassword = (TextInputLayout) bindings[2];
        this.etPassword = (AppCompatEditText) bindings[3];
        this.tilConfirmPassword = (TextInputLayout) bindings[4];
        this.etConfirmPassword = (AppCompatEditText) bindings[5];
        this.tvConditionLength = (VectorCompatTextView) bindings[6];
        this.tvConditionUpperCaseLetter = (VectorCompatTextView) bindings[7];
        this.tvConditionLowerCaseLetter = (VectorCompatTextView) bindings[8];
        this.tvConditionNumber = (VectorCompatTextView) bindings[9];
        this.tvContinue = (ProgressLoadingButton) bindings[10];
        ((View) bindings[0]).setTag(null);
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
            // Nonzero covers both 0x1L from invalidateAll and the -1L initial value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variables exist, so every id is refused with false.
        return false;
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
            // After this the flags are 0 and hasPendingBindings reports false until invalidateAll
            // is called again.
            mDirtyFlags = 0;
        }
    }
}
