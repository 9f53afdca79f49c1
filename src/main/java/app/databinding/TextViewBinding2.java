/*
 * Binding for a layout whose root is itself a single VectorCompatTextView, with no variables and
 * no child views. Both static tables are null, so mapBindings only fills the root into a one-slot
 * array. The constructor passes no views to BaseTextViewBinding.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.zenrimex.cyvabex.view.VectorCompatTextView;

public class TextViewBinding2 extends BaseTextViewBinding {

    @Nullable
    public static final IncludedLayouts sIncludes = null;
    /**
     * Null because the layout has no child views with IDs to record.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds = null;
    /**
     * The dirty bits are -1 before setup, 0x1 once invalidated and 0 after executeBindings.
     */
    public long mDirtyFlags = -1L;
    @NonNull
    public final VectorCompatTextView mboundView0;

    public TextViewBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    public TextViewBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        // Slot 0 is the text view itself. Its tag is cleared and setRootTag records this binding
        // on it.
        this.mboundView0 = (com.zenrimex.cyvabex.view.VectorCompatTextView) bindings[0];
        this.mboundView0.setTag(null);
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
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }


    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
