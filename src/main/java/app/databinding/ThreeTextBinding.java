/*
 * Binds a ConstraintLayout holding an AppCompatImageView and three TextViews, all located by view
 * id into 5 slots. The constructor hands them to the superclass, keeps the root as its own field
 * and calls invalidateAll. Since nothing is bound to data, each later executeBindings only clears
 * the dirty flag.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ThreeTextBinding extends app.databinding.IconThreeTextBinding {
    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    public static final android.util.SparseIntArray viewIds = new android.util.SparseIntArray();
    static {
        viewIds.put(app.res.ViewIds.iconImage, 1);
        viewIds.put(app.res.ViewIds.headlineText, 2);
        viewIds.put(app.res.ViewIds.summaryText, 3);
        viewIds.put(app.res.ViewIds.detailText, 4);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout root;

    public ThreeTextBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, includes, viewIds));
    }
    public ThreeTextBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The three TextViews are passed as slots 4, 3 and 2, which are the detailText,
        // summaryText and headlineText ids in that order. They share a type, so a reordering here
        // compiles but exchanges them.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        this.root = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The root's tag is cleared before setRootTag stores this binding on it. The id-mapped
        // views are left untouched.
        this.root.setTag(null);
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

    /**
     * Returns true for any id and keeps nothing.
     */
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
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
