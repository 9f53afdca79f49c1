/*
 * Binds a ConstraintLayout holding a RecyclerView and a MaterialToolbar. mapBindings fills 3
 * slots, finding the toolbar by id and the RecyclerView by tag. The constructor clears the tags it
 * read and calls invalidateAll. executeBindings then passes the RecyclerView to
 * BindingAdapters.disableItemAnimator whenever the single dirty bit is set.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RecyclerToolbarBinding7 extends app.databinding.RecyclerToolbarBinding6 {
    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    public static final android.util.SparseIntArray viewIds = new android.util.SparseIntArray();
    static {
        // Only the toolbar is mapped by id. Slot 1, the RecyclerView, comes from its tag, which is
        // why its tag is cleared in the constructor.
        viewIds.put(app.res.ViewIds.toolbar, 2);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout root;

    public RecyclerToolbarBinding7(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, includes, viewIds));
    }
    public RecyclerToolbarBinding7(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[2]
            );
        // This class's own root field holds slot 0, the same view whose tag is cleared next.
        this.root = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.root.setTag(null);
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
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Bit 0x1 is set by invalidateAll, including the constructor's call. So the adapter runs
        // on the first pass and again only after another invalidateAll.
        if ((dirtyFlags & 0x1L) != 0) {

                app.binding.BindingAdapters.disableItemAnimator(this.recyclerView,
                            getRoot().getContext());
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
