/*
 * Concrete binding for TitleContentBinding over a three-slot layout: slot 0 is the LinearLayout
 * root, slot 2 the detail text found by id, and slot 1 an optional view wrapped with
 * ChatReplyInBinding3. It has no variables, so its dirty flag only tracks a pending rebind, set in
 * the constructor and cleared by executeBindings.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.res.ViewIds;

public class IncludedTextBindingImpl extends TitleContentBinding {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Only detailText is looked up by id; slot 1 is absent from this map and comes from a view
        // tagged for this binding, so it may be null.
        sViewsWithIds.put(ViewIds.detailText, 2);
    }
    @Nullable
    public final ChatReplyInBinding3 replyBinding;

    public IncludedTextBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    public IncludedTextBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (android.widget.LinearLayout) bindings[0]
            );
        // Null when slot 1 was not found, so callers must check it before use.
        this.replyBinding = (android.view.View) bindings[1] != null ? ChatReplyInBinding3.bind((android.view.View) bindings[1]) : null;
        // Clears the tag mapBindings used to find the root layout.
        this.contentLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the all-bits starting value with 0x1 so exactly one pending rebind is
                // recorded.
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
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
            this.dirtyFlags = 0;
        }
    }
    // dirty flag
    public  long dirtyFlags = 0xffffffffffffffffL;
}
