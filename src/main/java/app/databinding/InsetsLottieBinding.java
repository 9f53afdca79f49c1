/*
 * Binds a layout whose root is a window-insets constraint layout holding two frames, a status text
 * and a Lottie animation view. The constructor maps the layout into five slots, passes slots 1 to
 * 4 to the parent and keeps the root as its own field. The layout has no variables or observed
 * fields, so the dirty flag only records whether a first or forced rebind is pending, and
 * executeBindings just clears it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class InsetsLottieBinding extends LottieBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // These slot numbers must match the indices the second constructor reads: the frames are
        // in 1 and 2, the status text in 3 and the animation view in 4, with the root in slot 0.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(app.res.ViewIds.firstFrame, 1);
        sViewsWithIds.put(app.res.ViewIds.secondFrame, 2);
        sViewsWithIds.put(app.res.ViewIds.statusText, 3);
        sViewsWithIds.put(app.res.ViewIds.lottieView, 4);
    }
    // views
    @NonNull
    public final com.zenrimex.cyvabex.view.JTWindowInsetsConstraintLayout mboundView0;

    public InsetsLottieBinding(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    public InsetsLottieBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.FrameLayout) bindings[2]
            , (com.airbnb.lottie.LottieAnimationView) bindings[4]
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView0 = (com.zenrimex.cyvabex.view.JTWindowInsetsConstraintLayout) bindings[0];
        // The root's tag is cleared before setRootTag, so the binding can store itself on the root
        // view.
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
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
