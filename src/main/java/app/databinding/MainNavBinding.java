/*
 * Binds the main navigation layout to fields. The mapper fills a four-slot array: slot 0 is the
 * root, and slots 1 to 3 hold the toolbar, the content frame and the bottom navigation bar. This
 * class keeps the root itself and passes the other three to the parent class. With nothing to
 * bind, the dirty flags only track whether a rebind has run.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.res.ViewIds;

public class MainNavBinding extends MainNavBindingBase {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the three view ids to slots 1 to 3; the root takes slot 0, so mapBindings is given 4
     * slots.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.toolbar, 1);
        sViewsWithIds.put(ViewIds.contentFrame, 2);
        sViewsWithIds.put(ViewIds.bottomNavigation, 3);
    }

    // views
    public final ConstraintLayout rootLayout;

    /**
     * Starts with all bits set, so hasPendingBindings is true until the first executeBindings.
     */
    public long mDirtyFlags = -1L;
    public MainNavBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    public MainNavBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes the views in the parent constructor's order, bottom navigation first, which is
        // the reverse of slot order.
        super(bindingComponent, root, 0
            , (BottomNavigationView) bindings[3]
            , (FrameLayout) bindings[2]
            , (Toolbar) bindings[1]
        );
        // The parent class takes no root parameter, so this class casts slot 0 and keeps it, then
        // clears its binding tag.
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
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
     * Accepts any variable id and stores nothing, since no binding here reads a variable.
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
        // No view values depend on the flags, so a rebind only clears them.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
