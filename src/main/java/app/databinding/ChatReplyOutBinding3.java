/*
 * Binds a layout whose only view is a LinearLayout root, with no includes, no id-mapped views, no
 * variables and no observed fields. Its rebind cycle only sets and clears a one-bit dirty flag and
 * never writes to the view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ChatReplyOutBinding3 extends EmptyBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = null;
    // Dirty Flags
    public long mDirtyFlags = -1L;
    @NonNull
    public final LinearLayout linearLayout;

    public ChatReplyOutBinding3(DataBindingComponent bindingComponent, @NonNull View root) {
        // One slot is enough because the root LinearLayout is the sole mapped view, and both
        // lookup tables are null.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }

    public ChatReplyOutBinding3(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.linearLayout = (LinearLayout) bindings[0];
        // Clears the tag that mapBindings used to find the root, after which setRootTag attaches
        // this binding to the root.
        this.linearLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean onFieldChange(int id, @Nullable Object obj, int fieldId) {
        return false;
    }

    // Execute Bindings
    @Override
    public void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0L;
        }
    }

    // Invalidate
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Reports every variable id as set while storing nothing.
        return true;
    }
}
