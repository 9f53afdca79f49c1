/*
 * Binds a row made of an icon and two texts. The root (slot 0) is found by tag and slots 1 to 3 by
 * id. The icon, subtitle and title go to IconTextsBinding, and the root ConstraintLayout is kept
 * in this class's own root field. No expressions are bound, so the dirty-flag cycle only clears
 * its bit.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import app.res.ViewIds;

public class ItemRowBinding extends IconTextsBinding {

    @Nullable
    public static final IncludedLayouts includedLayouts = null;
    @Nullable
    public static final SparseIntArray viewIds;
    static {
        // The ids fill slots 1 to 3. Slot 0 is not listed, so the root has to carry a binding tag.
        viewIds = new SparseIntArray();
        viewIds.put(ViewIds.iconImage, 1);
        viewIds.put(ViewIds.itemTitle, 2);
        viewIds.put(ViewIds.itemSubtitle, 3);
    }
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout root;

    public ItemRowBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, includedLayouts, viewIds));
    }
    public ItemRowBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 3 (itemSubtitle) is passed before slot 2 (itemTitle). IconTextsBinding's parameter
        // order, not the slot order, decides which field each view lands in.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        this.root = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.root.setTag(null);
        // In this constructor the bare name root means the View parameter, which shadows the field
        // assigned just above.
        setRootTag(root);
        // This runs after field initializers, so it turns the all-ones starting flags into 0x1 and
        // requests the first pass.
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
        // No view depends on a flag, so executing only resets the flags to 0, which is the value
        // hasPendingBindings checks.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
