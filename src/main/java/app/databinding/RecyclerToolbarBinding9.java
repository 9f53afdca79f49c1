/*
 * Binds a ConstraintLayout screen with a toolbar, eight image views, a recycler view, a divider,
 * and header and footer texts. The constructor maps a 14-slot array, passes slots 1 to 13 to the
 * superclass in its own argument order and keeps slot 0 as rootLayout. No variables are bound, so
 * invalidateAll only marks the flag and executeBindings only clears it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.res.ViewIds;

public class RecyclerToolbarBinding9 extends RecyclerToolbarBaseBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot 0 is left for the root, and these thirteen entries take slots 1 to 13, which is why
        // the array size passed to mapBindings is 14.
        sViewsWithIds.put(ViewIds.toolbar, 1);
        sViewsWithIds.put(ViewIds.firstImage, 2);
        sViewsWithIds.put(ViewIds.secondImage, 3);
        sViewsWithIds.put(ViewIds.thirdImage, 4);
        sViewsWithIds.put(ViewIds.fourthImage, 5);
        sViewsWithIds.put(ViewIds.fifthImage, 6);
        sViewsWithIds.put(ViewIds.sixthImage, 7);
        sViewsWithIds.put(ViewIds.seventhImage, 8);
        sViewsWithIds.put(ViewIds.eighthImage, 9);
        sViewsWithIds.put(ViewIds.recyclerView, 10);
        sViewsWithIds.put(ViewIds.dividerView, 11);
        sViewsWithIds.put(ViewIds.headerText, 12);
        sViewsWithIds.put(ViewIds.footerText, 13);
    }

    public final ConstraintLayout rootLayout;
    public long dirtyFlags = -1L;

    public RecyclerToolbarBinding9(
        @NonNull DataBindingComponent bindingComponent,
        @NonNull View root
    ) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }

    public RecyclerToolbarBinding9(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The argument order differs from slot order. It opens with footerText (slot 13) and
        // dividerView (slot 11). The images follow as slots 7, 3, 8, 4, 6, 2, 9 and 5, that is
        // sixth, second, seventh, third, fifth, first, eighth and fourth. Then come headerText
        // (12), recyclerView (10) and toolbar (1). Any new slot needs its cast placed at the
        // matching argument.
        super(bindingComponent, root, 0
            , (com.zenrimex.cyvabex.view.VectorCompatTextView) bindings[13]
            , (android.view.View) bindings[11]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[7]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[8]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[6]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[9]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
            , (com.zenrimex.cyvabex.view.VectorCompatTextView) bindings[12]
            , (androidx.recyclerview.widget.RecyclerView) bindings[10]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[1]
        );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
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
            // Stays true from construction until executeBindings first runs, because the field
            // starts at -1 and invalidateAll sets 0x1.
            if (dirtyFlags != 0) {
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
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }
}
