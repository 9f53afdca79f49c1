/*
 * Binds a layout with a header view, a radio group of nine buttons and a ViewPager2 under a
 * ConstraintLayout root. The constructor maps a 13-slot array through the id table, passes the
 * slots to the superclass in a different argument order and keeps slot 0 as rootLayout. There are
 * no bindable variables, so the dirty flag cycle from invalidateAll to executeBindings does no
 * view work.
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

public class RadioGroupBinding extends RadioGroupBaseBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot numbers follow the table's order, not the button names. For example,
        // fifthRadioButton sits in slot 3 and firstRadioButton in slot 7.
        sViewsWithIds.put(ViewIds.headerView, 1);
        sViewsWithIds.put(ViewIds.radioGroup, 2);
        sViewsWithIds.put(ViewIds.fifthRadioButton, 3);
        sViewsWithIds.put(ViewIds.seventhRadioButton, 4);
        sViewsWithIds.put(ViewIds.secondRadioButton, 5);
        sViewsWithIds.put(ViewIds.fourthRadioButton, 6);
        sViewsWithIds.put(ViewIds.firstRadioButton, 7);
        sViewsWithIds.put(ViewIds.ninthRadioButton, 8);
        sViewsWithIds.put(ViewIds.sixthRadioButton, 9);
        sViewsWithIds.put(ViewIds.eighthRadioButton, 10);
        sViewsWithIds.put(ViewIds.thirdRadioButton, 11);
        sViewsWithIds.put(ViewIds.viewPager, 12);
    }

    public final ConstraintLayout rootLayout;
    public long dirtyFlags = -1L;

    public RadioGroupBinding(
        @NonNull DataBindingComponent bindingComponent,
        @NonNull View root
    ) {
        // 13 is one slot for the root plus the twelve id entries above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }

    public RadioGroupBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The buttons are passed in name order, not slot order. The first argument is slot 7
        // (firstRadioButton), the second is slot 5 (secondRadioButton) and the fifth is slot 3
        // (fifthRadioButton). Changing a slot in the table means changing the matching cast here.
        super(bindingComponent, root, 0
            , (android.widget.RadioButton) bindings[7]
            , (android.widget.RadioButton) bindings[5]
            , (android.widget.RadioButton) bindings[11]
            , (android.widget.RadioButton) bindings[6]
            , (android.widget.RadioButton) bindings[3]
            , (android.widget.RadioButton) bindings[9]
            , (android.widget.RadioButton) bindings[4]
            , (android.widget.RadioButton) bindings[10]
            , (android.widget.RadioButton) bindings[8]
            , (android.widget.RadioGroup) bindings[2]
            , (android.view.View) bindings[1]
            , (androidx.viewpager2.widget.ViewPager2) bindings[12]
        );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the mapping tag on the root before root is tagged with this binding.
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
