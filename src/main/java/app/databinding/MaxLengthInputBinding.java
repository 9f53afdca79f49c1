/*
 * Binds a layout with a linear layout root, a text input, a toolbar and a loading button, and
 * applies one fixed rule: the input's maximum length is set to 32 characters. The constructor maps
 * four slots and passes the button, input and toolbar from slots 3, 1 and 2 to the parent. There
 * are no variables, so the only dirty bit is the one set by invalidateAll or present in the
 * initial value.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class MaxLengthInputBinding extends LoadingButtonBinding2  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // The input in slot 1 has no ID entry here. The constructor still reads it from slot 1 and
        // clears its tag, because it is reached through the layout's tags rather than an ID.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(app.res.ViewIds.toolbar, 2);
        sViewsWithIds.put(app.res.ViewIds.loadingButton, 3);
    }
    // views
    @NonNull
    public final android.widget.LinearLayout mboundView0;

    public MaxLengthInputBinding(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    public MaxLengthInputBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton) bindings[3]
            , (android.widget.EditText) bindings[1]
            , (androidx.appcompat.widget.Toolbar) bindings[2]
            );
        this.input.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock, so an invalidation that arrives
            // during this pass sets a fresh bit for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Bit 0 is set by invalidateAll and by the initial all-ones value, so the length limit is
        // applied on the first pass and after each full invalidation, and at no other time.
        if ((dirtyFlags & 0x1L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setMaxLength(this.input, 32);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
