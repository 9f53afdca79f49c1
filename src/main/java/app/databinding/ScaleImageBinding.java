/*
 * Binds a RelativeLayout containing a SubsamplingScaleImageView, a ProgressWheel and an
 * AppCompatTextView, all found by view id into 4 slots. There are no data variables, observable
 * fields or adapters. After the constructor calls invalidateAll, the dirty flag only schedules a
 * pass that clears it again.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ScaleImageBinding extends app.databinding.ImageViewerBinding {
    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    public static final android.util.SparseIntArray viewIds = new android.util.SparseIntArray();
    static {
        // Slots 1 to 3 all come from ids. A new entry needs slot 4 or above and a count larger
        // than the 4 passed to mapBindings.
        viewIds.put(app.res.ViewIds.scaleImage, 1);
        viewIds.put(app.res.ViewIds.progressWheel, 2);
        viewIds.put(app.res.ViewIds.hintText, 3);
    }
    // views
    @NonNull
    public final android.widget.RelativeLayout root;

    public ScaleImageBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, includes, viewIds));
    }
    public ScaleImageBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The superclass takes slot 2 before slot 1, so the ProgressWheel precedes the scale image
        // view in its parameters.
        super(bindingComponent, root, 0
            , (com.pnikosis.materialishprogress.ProgressWheel) bindings[2]
            , (com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            );
        this.root = (android.widget.RelativeLayout) bindings[0];
        this.root.setTag(null);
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

    /**
     * Clearing the flag is the whole pass, and after it hasPendingBindings returns false.
     */
    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
