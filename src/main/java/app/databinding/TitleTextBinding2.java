/*
 * Binds a layout whose only view, a vector text view at the root, shows a formatted title. On the
 * first pass or after invalidateAll, executeBindings reads the argument string and substitutes it
 * into the format string from the same resources. There are no variables or observed fields, so
 * the text is recomputed only when bit 0 is set.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class TitleTextBinding2 extends VectorTextBinding2  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = null;

    public TitleTextBinding2(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // One slot is used, for the root text view, with no ID map and no includes.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    public TitleTextBinding2(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.zenrimex.cyvabex.view.VectorCompatTextView) bindings[0]
            );
        this.text.setTag(null);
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {
            // The format string is given one argument. getString throws if either resource ID does
            // not exist.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.text, this.text.getResources().getString(app.res.StringIds.titleFormat, this.text.getResources().getString(app.res.StringIds.titleArgument)));
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
