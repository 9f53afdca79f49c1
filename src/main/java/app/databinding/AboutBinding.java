/*
 * Binds the about screen layout to fields. The data-binding mapper places views in a slot array:
 * slot 0 is the root, slots 2 to 5 are the views listed by id, and slot 1 is the title text found
 * through its binding tag. The constructor hands the slots to the parent class, clears the binding
 * tags, and marks everything dirty. On the next rebind, executeBindings runs the visibility
 * adapter on the title once per invalidation.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;

import app.binding.BindingAdapters;
import app.res.ViewIds;

public class AboutBinding extends ToolbarTextBinding3 {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array; the slot count of 6 passed to
     * mapBindings must exceed the highest slot used here.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.toolbar, 2);
        sViewsWithIds.put(ViewIds.descriptionText, 3);
        sViewsWithIds.put(ViewIds.infoText, 4);
        sViewsWithIds.put(ViewIds.logoImage, 5);
    }

    // views
    public final ConstraintLayout rootLayout;

    /**
     * Starts with all bits set, so the binding counts as pending even before invalidateAll runs.
     */
    public long mDirtyFlags = -1L;
    public AboutBinding(DataBindingComponent bindingComponent, View root) {
        // Scans the view tree once, filling a six-slot array from sViewsWithIds and the layout's
        // binding tags.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    public AboutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent constructor's parameter order, not slot order; slot 1 is the
        // title text that executeBindings updates.
        super(bindingComponent, root, 0
            , (AppCompatImageView) bindings[5]
            , (MaterialToolbar) bindings[2]
            , (AppCompatTextView) bindings[1]
            , (AppCompatTextView) bindings[4]
            , (AppCompatTextView) bindings[3]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Clears the binding tags that mapBindings used to find the root and the title, so the
        // tags are free for other use.
        this.titleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x1 is the only flag this binding uses; it means the title visibility must
                // be applied again.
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
     * Reports every variable id as accepted without storing anything; no binding here reads a
     * variable.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        // Copies and clears the flags under the lock, so a concurrent invalidateAll sets a fresh
        // bit that a later pass applies, instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {
            BindingAdapters.setViewVisible(this.titleText, getRoot().getContext());
        }
    }
}
