/*
 * Holds the toolbar, text input and loading button of an inflated layout, found by id through the
 * library's tree walk. The static id table, the slot count passed to mapBindings and the casts in
 * the second constructor all use the same indexes 1 to 3, with 0 for the root. Rebinding only
 * clears a dirty flag, because the class declares no variables.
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
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

/**
 * Binding of layout fragment_support_group_new: the views that its screen reads.
 */
public class FragmentSupportGroupNewBinding extends ViewDataBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.input, 2);
        sViewsWithIds.put(R.id.btnNext, 3);
    }

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final AppCompatEditText input;

    @NonNull
    public final ProgressLoadingButton btnNext;

    /**
     * 0x1L asks for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public FragmentSupportGroupNewBinding(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // Four slots: 0 for the root, and 1 to 3 for the ids put in the static block.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    public FragmentSupportGroupNewBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        super(bindingComponent, root, 0);
        this.toolbar = (MaterialToolbar) bindings[1];
        this.input = (AppCompatEditText) bindings[2];
        // The cast expects the view with id btnNext to be a ProgressLoadingButton or a subclass;
        // any other view type there throws ClassCastException at construction.
        this.btnNext = (ProgressLoadingButton) bindings[3];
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
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variable ids are handled, so every setVariable call reports false.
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
            // Reading and clearing under the lock keeps a concurrent invalidateAll from being lost
            // between the two steps.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
