/*
 * Binds the post editing form. mapBindings fills 11 slots. Slot 0 is contentLayout, the top view,
 * and slot 1 is rootLayout. Slots 2 to 10 come from sViewsWithIds and go to PostEditBinding. The
 * layout has no variables or expressions. invalidateAll still sets bit 0x1 and requests a rebind,
 * and executeBindings clears the flags without touching any view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.res.ViewIds;

public class ComposeFormBinding extends PostEditBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Slots 0 and 1 are not listed. Slots 2 to 10 map the pair icon layout, toolbar, first
        // text, tool bar, camera icon, attachment label, progress bar, nine grid and more icon.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.pair_icon_in_layout, 2);
        sViewsWithIds.put(ViewIds.edit_form_toolbar, 3);
        sViewsWithIds.put(ViewIds.edit_form_first_text, 4);
        sViewsWithIds.put(ViewIds.tool_bar_lay, 5);
        sViewsWithIds.put(ViewIds.camera_iv, 6);
        sViewsWithIds.put(ViewIds.attachment_label_tv, 7);
        sViewsWithIds.put(ViewIds.post_progress, 8);
        sViewsWithIds.put(ViewIds.nineview, 9);
        sViewsWithIds.put(ViewIds.more_iv, 10);
    }

    @NonNull
    public final LinearLayout contentLayout;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public ComposeFormBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    public ComposeFormBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 2 is wrapped with PairIconBinding.bind when present and passed as null when the
        // view is missing. The other slots are cast and passed in PostEditBinding's parameter
        // order, for example slot 4 first and slot 7 last.
        super(bindingComponent, root, 0
            , (android.widget.EditText) bindings[4]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[6]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[10]
            , bindings[2] != null ? PairIconBinding.bind((android.view.View) bindings[2]) : null
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , (com.lzy.ninegrid.NineGridView) bindings[9]
            , (com.zenrimex.cyvabex.view.loadingbtn.JTProgressBar) bindings[8]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[3]
            , (android.widget.TextView) bindings[7]
            );
        // The root view is contentLayout, not rootLayout. rootLayout is slot 1 inside it.
        this.contentLayout = (android.widget.LinearLayout) bindings[0];
        // Clearing the tags on both layouts removes the markers mapBindings read; setRootTag then
        // ties the root to this binding.
        this.contentLayout.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets exactly bit 0x1, replacing the all-ones starting value.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero flag reports pending work, even though executeBindings updates no view.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Every variable id is accepted and nothing is stored; the result is always true.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        // Clearing the flags is all this pass does, which makes hasPendingBindings false until the
        // next invalidateAll.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // Dirty Flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
