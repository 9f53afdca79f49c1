/*
 * Binds a photo layout with a zoomable photo view, a progress wheel and a caption, none of which
 * has an expression. The constructor maps four slots and marks the binding dirty, but
 * executeBindings only clears the flags, so a pass does no view work. The binding exposes the
 * views and the root RelativeLayout.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.github.chrisbanes.photoview.PhotoView;
import com.pnikosis.materialishprogress.ProgressWheel;

import app.res.ViewIds;

public class PhotoViewBindingImpl extends PhotoProgressBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Slots 1 to 3 come from view ids; slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.photoView, 1);
        sViewsWithIds.put(ViewIds.progressWheel, 2);
        sViewsWithIds.put(ViewIds.captionText, 3);
    }
    /**
     * All bits stay set until invalidateAll, called from the constructor, replaces them with 0x1.
     */
    public long mDirtyFlags = -1L;
    @NonNull
    public final RelativeLayout rootLayout;

    public PhotoViewBindingImpl(
            @Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    public PhotoViewBindingImpl(
            DataBindingComponent bindingComponent,
            View root,
            Object[] bindings) {
        super(bindingComponent, root, 0
                , (PhotoView) bindings[1]
                , (ProgressWheel) bindings[2]
                , (AppCompatTextView) bindings[3]
        );
        this.rootLayout = (RelativeLayout) bindings[0];
        // Only the root carried a binding tag, so only its tag is cleared.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns true until the next pass clears the flags, even though that pass changes no
        // view.
        synchronized (this) {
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
        // Clearing the flags is the whole pass, and it stops hasPendingBindings from reporting
        // work.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
