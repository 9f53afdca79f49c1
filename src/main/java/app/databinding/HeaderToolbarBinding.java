/*
 * Binds a header toolbar layout of six view slots. Slots 2 to 5 are found by id, and slots 0 and 1
 * are found by tag. On each full invalidation, executeBindings runs BindingAdapters.setViewVisible
 * on the title view with the root's context. No variables or observable fields are bound.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import app.res.ViewIds;

public class HeaderToolbarBinding extends ImageToolbarTextsBinding {

    @Nullable
    public static final IncludedLayouts includedLayouts = null;
    @Nullable
    public static final SparseIntArray viewIds;
    static {
        // Slots 2 to 5 are resolved through these ids. Slots 0 and 1 are absent from the map, so
        // they must come from binding tags in the layout.
        viewIds = new SparseIntArray();
        viewIds.put(ViewIds.toolbar, 2);
        viewIds.put(ViewIds.headerTitleText, 3);
        viewIds.put(ViewIds.headerSubtitleText, 4);
        viewIds.put(ViewIds.iconImage, 5);
    }
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public HeaderToolbarBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, includedLayouts, viewIds));
    }
    public HeaderToolbarBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments go by position and not in slot order: slot 5 comes first and slot 1 third.
        // The order of DetailBinding's parameters, here ImageToolbarTextsBinding's, decides which
        // field each view lands in.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The tags that mapBindings has already read are cleared, which leaves the views' tag
        // field free.
        this.mboundView0.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        // Field initializers run before this body, so invalidateAll replaces the all-ones start
        // value with 0x1 and schedules the first executeBindings.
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
            // Copying and clearing under the lock means a concurrent invalidateAll is not lost: it
            // sets the bit again for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Bit 0x1 is the only flag. For example, after invalidateAll the flags are 0x1, so the
        // adapter runs and the flags become 0. A second pass with no new invalidation does
        // nothing.
        if ((dirtyFlags & 0x1L) != 0) {

            app.binding.BindingAdapters.setViewVisible(this.title, getRoot().getContext());
        }
    }
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
