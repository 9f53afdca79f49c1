/*
 * Binds a layout that is a single TextView and sets its text from two string resources: the
 * titleArgument string is inserted into the titleFormat string. The text is set once per
 * invalidation, through the same dirty-bit cycle the other bindings use.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import app.res.StringIds;

public class TitleTextBinding extends TextBinding {

    @Nullable
    public static final IncludedLayouts includedLayouts = null;
    @Nullable
    public static final SparseIntArray viewIds = null;

    public TitleTextBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, includedLayouts, viewIds));
    }
    public TitleTextBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[0]
            );
        // The TextView is both the root and slot 0. Its tag is cleared after mapBindings has read
        // it.
        this.text.setTag(null);
        setRootTag(root);
        // This runs after the field initializer, so the all-ones flags become 0x1 and the first
        // text assignment is scheduled.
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
        // The text is only rewritten when invalidateAll has set bit 0x1. A pass without that bit
        // leaves the current text in place.
        if ((dirtyFlags & 0x1L) != 0) {

            // getString with a format argument runs the titleFormat string through String.format,
            // so that string needs a placeholder for the titleArgument text. Both strings are read
            // from the TextView's own resources.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.text, this.text.getResources().getString(StringIds.titleFormat, this.text.getResources().getString(StringIds.titleArgument)));
        }
    }
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
