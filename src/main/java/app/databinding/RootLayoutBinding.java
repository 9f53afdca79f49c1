/*
 * Binds a layout whose only view is its root ConstraintLayout. It has no includes and no id map,
 * so mapBindings fills the single slot from the root's tag. No expressions exist, so the dirty
 * flag only records that a rebind was requested, and executeBindings merely resets it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

public class RootLayoutBinding extends ConstraintBinding {

    @Nullable
    public static final IncludedLayouts includedLayouts = null;
    @Nullable
    public static final SparseIntArray viewIds = null;

    public RootLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The slot count of 1 means the array holds only the root. A null viewIds means no id
        // lookup takes place.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, includedLayouts, viewIds));
    }
    public RootLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            );
        // Here this.root is the superclass field filled from slot 0, while the bare parameter of
        // the same name is the value passed to setRootTag.
        this.root.setTag(null);
        setRootTag(root);
        // Field initializers have already set every bit, and this narrows the flags to 0x1 before
        // requesting the first pass.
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
        synchronized(this) {
            // No view depends on the flag, so resetting it to 0 is all the work, and
            // hasPendingBindings then reports false.
            mDirtyFlags = 0;
        }
    }
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
