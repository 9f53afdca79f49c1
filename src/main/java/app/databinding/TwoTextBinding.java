/*
 * Binds a linear layout holding a title text and a content text; it has no variables or
 * expressions. The constructors map the views by id, tag the root and schedule one rebind. The
 * dirty-flag methods only track whether that rebind has run.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.res.ViewIds;

public class TwoTextBinding extends TextPairBinding  {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Title and content are found by id at indices 1 and 2; index 0 is the root layout.
        sViewsWithIds.put(ViewIds.titleText, 1);
        sViewsWithIds.put(ViewIds.contentText, 2);
    }
    public final LinearLayout rootLayout;
    public long dirtyFlags = -1L;

    public TwoTextBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    public TwoTextBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The content view comes first because the arguments follow the superclass constructor
        // order, not index order.
        super(bindingComponent, root, 0
            , (AppCompatTextView) bindings[2]
            , (AppCompatTextView) bindings[1]
        );
        // Stored here because the superclass constructor receives only the two text views.
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag; it replaces any earlier value and keeps hasPendingBindings
                // true until the next rebind.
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
    public boolean setVariable(int variableId, Object variable)  {
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        // Nothing in the views depends on binding data, so a rebind only clears the flag.
        synchronized(this) {
            dirtyFlags = 0;
        }
    }
}
