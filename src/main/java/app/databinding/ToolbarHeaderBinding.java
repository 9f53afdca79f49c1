/*
 * Binds a toolbar header layout: five child views go to the base class and the root stays here. A
 * full bind makes the header text visible through BindingAdapters. invalidateAll, called from the
 * constructor, sets bit 0x1. executeBindings takes and clears the flags under the lock and makes
 * the single visibility call when that bit is present.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import app.binding.BindingAdapters;
import app.res.ViewIds;

public class ToolbarHeaderBinding extends ToolbarHeaderBindingBase {

    public static final IncludedLayouts includedLayouts;
    public static final SparseIntArray viewsWithIds;
    static {
        includedLayouts = null;
        viewsWithIds = new SparseIntArray();
        // The ids take slots 2 to 5; slot 1 has no id entry and slot 0 is the root, for six slots
        // in all.
        viewsWithIds.put(ViewIds.toolbar, 2);
        viewsWithIds.put(ViewIds.titleText, 3);
        viewsWithIds.put(ViewIds.descriptionText, 4);
        viewsWithIds.put(ViewIds.iconImage, 5);
    }
    public long dirtyFlags = -1L;
    // views
    public final ConstraintLayout rootLayout;

    public ToolbarHeaderBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, includedLayouts, viewsWithIds));
    }
    public ToolbarHeaderBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // headerText is an inherited field; it is the only child whose tag is cleared, since it is
        // the only child this class changes.
        this.headerText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // The flags are copied and zeroed together under the lock, so a concurrent invalidation
        // sets a fresh bit for the next pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Runs only when invalidateAll's bit 0x1 was pending.
        if ((dirtyFlags & 0x1L) != 0) {
            BindingAdapters.setViewVisible(this.headerText, getRoot().getContext());
        }
    }
}
