/*
 * Binds a main screen built on a sliding up panel layout, with a toolbar, two floating action
 * buttons, a panel container and content, an avatar, a title, a divider, a recycler and a bottom
 * view. It has no variables, so all its work happens on the first pass or after invalidateAll. On
 * those passes the avatar, divider and title are hidden when StoreChannel.isKidsMode() is true,
 * the avatar is also passed to a hiding adapter, and the recycler is passed false for change
 * animations. The mode is read on each pass rather than observed, so a change of mode shows only
 * after invalidateAll.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class SlidingMainBinding extends SlidingPanelBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Views with IDs take slots 5 to 10. The root in slot 0 and the views in slots 1 to 4 are
        // reached through binding tags, which is why the constructor clears those five tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(app.res.ViewIds.panelContainer, 5);
        sViewsWithIds.put(app.res.ViewIds.toolbar, 6);
        sViewsWithIds.put(app.res.ViewIds.primaryFab, 7);
        sViewsWithIds.put(app.res.ViewIds.secondaryFab, 8);
        sViewsWithIds.put(app.res.ViewIds.panelContent, 9);
        sViewsWithIds.put(app.res.ViewIds.bottomView, 10);
    }

    public SlidingMainBinding(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Eleven slots in all: the root, four tagged views and six views with IDs.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    public SlidingMainBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[7]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[8]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
            , (android.widget.FrameLayout) bindings[5]
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            , (android.view.View) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
            , (com.sothree.slidinguppanel.SlidingUpPanelLayout) bindings[0]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (android.view.View) bindings[10]
            );
        this.avatar.setTag(null);
        this.recycler.setTag(null);
        this.divider.setTag(null);
        this.slidingPanel.setTag(null);
        this.title.setTag(null);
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
        if ((dirtyFlags & 0x1L) != 0) {
            dirtyFlags |= app.util2.StoreChannel.isKidsMode() ? 0x4L : 0x2L;
        }
        if ((dirtyFlags & 0x1L) != 0) {
            // In kids mode the avatar, the divider and the title all become GONE; otherwise all
            // three are VISIBLE.
            this.avatar.setVisibility(app.util2.StoreChannel.isKidsMode() ? View.GONE : View.VISIBLE);
            app.binding.BindingAdapters.hideView(this.avatar, this.getRoot().getContext());
            app.binding.BindingAdapters.setChangeAnimationsEnabled(this.recycler, false);
            this.divider.setVisibility(app.util2.StoreChannel.isKidsMode() ? View.GONE : View.VISIBLE);
            this.title.setVisibility(!app.util2.StoreChannel.isKidsMode() ? View.VISIBLE : View.GONE);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
