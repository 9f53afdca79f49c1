/*
 * Holds the views of a benefit detail screen and reads them from an 8-slot array. The root scroll
 * view is at index 0, and the toolbar, icon, movie, barrier, description, title and subtitle views
 * fill indexes 1 to 7; all eight go to the superclass. There are no includes, variables or
 * observed fields, so the dirty flag only records that a rebind was requested, and executing
 * bindings just clears it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.res.ViewIds;

public class VipBenefitDetailBinding extends BenefitDetailBindingBase3 {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Each id maps to the array index that the second constructor casts to the matching
        // superclass view type; 8 slots cover these seven views plus the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.toolbar_layout, 1);
        sViewsWithIds.put(ViewIds.icon_view, 2);
        sViewsWithIds.put(ViewIds.movie_view, 3);
        sViewsWithIds.put(ViewIds.barrier, 4);
        sViewsWithIds.put(ViewIds.desc_view, 5);
        sViewsWithIds.put(ViewIds.title_view, 6);
        sViewsWithIds.put(ViewIds.subtitle_view, 7);
    }

    public VipBenefitDetailBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    public VipBenefitDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.Barrier) bindings[4]
            , (android.view.View) bindings[1]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            , (com.zenrimex.cyvabex.vip.JTBenefitDetailMovieView) bindings[3]
            , (androidx.core.widget.NestedScrollView) bindings[0]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            );
        // The scroll view's tag is cleared and the root then gets this binding as its tag, so the
        // binding can be looked up from the root view.
        this.scrollView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A value of 1 marks one pending pass; hasPendingBindings then reports true until
                // executeBindings sets the flag back to zero.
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
        // Any variable id is accepted and ignored.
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
    // Dirty Flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
