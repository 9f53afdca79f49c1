/*
 * Binds a layout rooted in a FrameLayout that holds a MaterialToolbar, a RecyclerView and several
 * text, image and space views, and runs two binding adapters on it. mapBindings fills 15 slots:
 * twelve by view id, plus the TextView and RecyclerView by tag. The constructor passes them to the
 * superclass, clears the tags it read and calls invalidateAll. executeBindings then runs
 * BindingAdapters.setViewVisible and disableItemAnimator once per invalidation, keyed on the
 * single dirty bit.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ContentToolbarBinding extends app.databinding.ContentToolbarBase {
    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    public static final android.util.SparseIntArray viewIds = new android.util.SparseIntArray();
    static {
        // No layouts are included, since includes is null. Slots 3 to 14 come from ids, which
        // leaves slots 1 and 2 to be found by tag.
        viewIds.put(app.res.ViewIds.toolbar, 3);
        viewIds.put(app.res.ViewIds.titleText, 4);
        viewIds.put(app.res.ViewIds.subtitleText, 5);
        viewIds.put(app.res.ViewIds.topSpace, 6);
        viewIds.put(app.res.ViewIds.contentLayout, 7);
        viewIds.put(app.res.ViewIds.centerImage, 8);
        viewIds.put(app.res.ViewIds.trailingImage, 9);
        viewIds.put(app.res.ViewIds.leadingImage, 10);
        viewIds.put(app.res.ViewIds.startSpace, 11);
        viewIds.put(app.res.ViewIds.captionText, 12);
        viewIds.put(app.res.ViewIds.bottomSpace, 13);
        viewIds.put(app.res.ViewIds.endSpace, 14);
    }
    // views
    @NonNull
    public final android.widget.FrameLayout frame;

    public ContentToolbarBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, includes, viewIds));
    }
    public ContentToolbarBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments match by position. Three Space views and then three image views sit in a row,
        // so swapping any of slots 6, 13, 14 or 10, 8, 9 compiles but wires the wrong view.
        super(bindingComponent, root, 0
            , (android.widget.Space) bindings[6]
            , (android.widget.Space) bindings[13]
            , (android.widget.Space) bindings[14]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[10]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[8]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[9]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[12]
            , (android.widget.TextView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (android.widget.Space) bindings[11]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            );
        this.textView.setTag(null);
        this.frame = (android.widget.FrameLayout) bindings[0];
        this.frame.setTag(null);
        this.recyclerView.setTag(null);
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
        // The flags are copied and cleared under the lock. A concurrent invalidateAll then sets
        // the bit for the next pass rather than being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Worked case: after construction mDirtyFlags is 0x1, so the first pass finds the bit and
        // calls both adapters with the root's context. A second pass before another invalidateAll
        // reads 0 and skips them.
        if ((dirtyFlags & 0x1L) != 0) {

                app.binding.BindingAdapters.setViewVisible(this.textView,
                            getRoot().getContext());
                app.binding.BindingAdapters.disableItemAnimator(this.recyclerView,
                            getRoot().getContext());
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
