/*
 * Binds an image-list screen made of a RecyclerView plus a toolbar, three images, a spacer and a
 * label that carry no expressions. The constructor maps eight slots, hands seven views to the base
 * class and keeps the root ConstraintLayout here. The one dirty bit set by invalidateAll makes
 * executeBindings style the RecyclerView through BindingAdapters.applyListStyle, using the root's
 * context.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;

import app.binding.BindingAdapters;
import app.res.ViewIds;

public class ImageListBindingImpl extends ImageListBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Views with ids take slots 2 to 7. The RecyclerView at slot 1 and the root at slot 0 are
        // found by their binding tags instead.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.toolbar, 2);
        sViewsWithIds.put(ViewIds.secondImage, 3);
        sViewsWithIds.put(ViewIds.thirdImage, 4);
        sViewsWithIds.put(ViewIds.firstImage, 5);
        sViewsWithIds.put(ViewIds.spacer, 6);
        sViewsWithIds.put(ViewIds.labelText, 7);
    }
    @NonNull
    public final ConstraintLayout rootLayout;
    /**
     * All bits are set at field initialisation; invalidateAll in the constructor reduces this to
     * 0x1 before any pass runs.
     */
    public long mDirtyFlags = -1L;

    public ImageListBindingImpl(
            @Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    public ImageListBindingImpl(
            DataBindingComponent bindingComponent,
            View root,
            Object[] bindings) {
        super(bindingComponent, root, 0
                , (AppCompatImageView) bindings[5]
                , (AppCompatImageView) bindings[3]
                , (AppCompatImageView) bindings[4]
                , (AppCompatTextView) bindings[7]
                , (RecyclerView) bindings[1]
                , (Space) bindings[6]
                , (MaterialToolbar) bindings[2]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Both tagged views have their tags cleared once mapped, which leaves the tags free for
        // other use.
        this.rootLayout.setTag(null);
        this.recyclerView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                mDirtyFlags = 0x1L;
        }
        // Schedules executeBindings instead of running it, so several invalidations before the
        // next pass collapse into one.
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

        // Only invalidateAll sets bit 0x1, so the list style is applied on the first pass and
        // after any later full invalidation.
        if ((dirtyFlags & 0x1L) != 0) {
            BindingAdapters.applyListStyle(recyclerView, getRoot().getContext());
        }
    }
}
