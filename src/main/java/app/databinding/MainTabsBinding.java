/*
 * Binds a tabbed main screen: thirteen id-located views and the root are all passed to the base
 * class. The constructor clears the root's tag, tags the root with this binding and invalidates.
 * executeBindings only resets mDirtyFlags, so no values or listeners are applied, and
 * hasPendingBindings is true only between invalidateAll and the next pass.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import app.res.ViewIds;

public class MainTabsBinding extends MainTabsBindingBase {

    public static final IncludedLayouts includedLayouts;
    public static final SparseIntArray viewsWithIds;
    static {
        includedLayouts = null;
        viewsWithIds = new SparseIntArray();
        // Each id gets one slot from 1 to 13; slot 0 is the root, which gives the 14-slot array
        // built by mapBindings.
        viewsWithIds.put(ViewIds.headerView, 1);
        viewsWithIds.put(ViewIds.toolbar, 2);
        viewsWithIds.put(ViewIds.tabLayout, 3);
        viewsWithIds.put(ViewIds.headerText, 4);
        viewsWithIds.put(ViewIds.barrier, 5);
        viewsWithIds.put(ViewIds.scrollView, 6);
        viewsWithIds.put(ViewIds.contentLayout, 7);
        viewsWithIds.put(ViewIds.viewPager, 8);
        viewsWithIds.put(ViewIds.pageIndicator, 9);
        viewsWithIds.put(ViewIds.itemsLayout, 10);
        viewsWithIds.put(ViewIds.cardLayout, 11);
        viewsWithIds.put(ViewIds.cardView, 12);
        viewsWithIds.put(ViewIds.messageText, 13);
    }

    public MainTabsBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, includedLayouts, viewsWithIds));
    }
    public MainTabsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots reach the base in its parameter order, not in slot order; the root, bindings[0],
        // is passed fourth.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.Barrier) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (com.google.android.material.card.MaterialCardView) bindings[12]
            , (android.widget.LinearLayout) bindings[10]
            , (com.zenrimex.cyvabex.view.loopviewpager2.CircleLoopViewPage2Indicator) bindings[9]
            , (androidx.core.widget.NestedScrollView) bindings[6]
            , (com.google.android.material.tabs.TabLayout) bindings[3]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[2]
            , (android.view.View) bindings[1]
            , (com.zenrimex.cyvabex.view.VectorCompatTextView) bindings[4]
            , (android.widget.TextView) bindings[13]
            , (androidx.viewpager2.widget.ViewPager2) bindings[8]
            );
        // rootLayout is not declared in this class, so it is an inherited field, and the base must
        // have set it before this line runs.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // mDirtyFlags, declared at the end with every bit set, is set here to 0x1 before
                // the first rebind is requested.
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
    public boolean setVariable(int variableId, Object variable)  {
        // Accepts any id and ignores the value.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        // Clears the flag without touching any view.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
