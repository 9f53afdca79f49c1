/*
 * Binds layout fragment_support_bottom_dialog, which declares no variables. The constructor maps
 * two views, the root FrameLayout and the view with id keyInterceptLayout, and passes them to
 * InterceptKeyBinding, which stores them. It then clears the container's tag and links the binding
 * to the root. mDirtyFlags is the only state, and each method that uses it holds the object lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.dialog.InterceptKeyLinearLayout;

/**
 * Binding of layout fragment_support_bottom_dialog, the concrete InterceptKeyBinding.
 */
public class InterceptKeyBindingImpl extends InterceptKeyBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Sends the keyInterceptLayout view to slot 1; index 0 is reserved for the root.
        sViewsWithIds.put(R.id.keyInterceptLayout, 1);
    }

    /**
     * 0x1L asks for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public InterceptKeyBindingImpl(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // Count 2 means one root plus one id-mapped view, matching the single entry in
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    public InterceptKeyBindingImpl(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // The argument order differs from ImageMaskBindingImpl: here bindings[0], the root, comes
        // first as the container and bindings[1] second as the intercept layout. Each cast throws
        // ClassCastException if the layout changes the view type.
        super(bindingComponent, root, 0
            , (FrameLayout) bindings[0]
            , (InterceptKeyLinearLayout) bindings[1]);
        this.container.setTag(null);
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
