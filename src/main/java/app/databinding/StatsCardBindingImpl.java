/*
 * Binds a layout whose root and five id'd children are mapped into a six-slot array, with the
 * static table assigning each id a slot. The three-argument constructor casts the slots to their
 * view types for StatsCardBinding, tags the root and requests a rebind. executeBindings only
 * clears the dirty mask, since there are no variables.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;
import com.zenrimex.cyvabex.R;

/**
 * Binding of layout stats_card, the concrete StatsCardBinding.
 */
public class StatsCardBindingImpl extends StatsCardBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Each put maps a view id to its index in the bindings array, leaving index 0 for the
        // root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.card, 1);
        sViewsWithIds.put(R.id.primaryText, 2);
        sViewsWithIds.put(R.id.secondaryText, 3);
        sViewsWithIds.put(R.id.valueText, 4);
        sViewsWithIds.put(R.id.labelText, 5);
    }

    /**
     * 0x1L asks for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public StatsCardBindingImpl(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // Six slots hold the root at 0 plus the five ids above, so R.id.valueText lands at
        // bindings[4].
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    public StatsCardBindingImpl(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // The casts follow the table: bindings[1] is the card, 2 to 5 are the four text views in
        // id order, and bindings[0], the root, goes last.
        super(bindingComponent, root, 0
            , (MaterialCardView) bindings[1]
            , (AppCompatTextView) bindings[2]
            , (AppCompatTextView) bindings[3]
            , (AppCompatTextView) bindings[4]
            , (AppCompatTextView) bindings[5]
            , (ConstraintLayout) bindings[0]);
        // Clears the root's plain tag before setRootTag attaches this binding.
        this.container.setTag(null);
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
        // No variables exist, so every id is refused.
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
            mDirtyFlags = 0;
        }
    }
}
