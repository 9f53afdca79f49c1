/*
 * Binds a Lottie animation and a text view for a path string. setPath stores the path and sets bit
 * 0x1. invalidateAll sets bit 0x2. A rebind reformats the text whenever either bit is set. The
 * animation resource is chosen only on full invalidation, where DensityUtils.isEnabled picks
 * between two DimenRes2 values.
 */
package app.databinding;

import android.content.res.Resources;
import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.airbnb.lottie.LottieAnimationView;

import app.binding.BindingAdapters;
import app.res.DimenRes2;
import app.res.StringIds;
import app.res.VariableIds;
import app.util2.DensityUtils;

public class LottieTextBinding extends LottiePathBinding  {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * No id map is passed, so every view comes from the binding indices: 0 is the root, 1 is the
     * animation and 2 is the text view.
     */
    public static final SparseIntArray sViewsWithIds = null;
    public final ConstraintLayout rootLayout;
    public final AppCompatTextView textView;
    /**
     * 0x1 means the path changed and 0x2 means everything is invalid; 0x4 and 0x8 are set only on
     * executeBindings' local copy to record the density branch.
     */
    public long dirtyFlags = -1L;

    public LottieTextBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    public LottieTextBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (LottieAnimationView) bindings[1]
        );
        this.animation.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.textView = (AppCompatTextView) bindings[2];
        this.textView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Using 0x2 here is what lets the animation be chosen; setPath alone never reaches
                // that step.
                dirtyFlags = 0x2L;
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
        boolean variableSet = true;
        // Only the path variable is accepted; its value must be a String, or the cast throws
        // ClassCastException.
        if (VariableIds.path == variableId) {
            setPath((String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPath(String path) {
        this.mPath = path;
        synchronized(this) {
            // Marks only the text as stale, so a new path does not reload the animation.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(VariableIds.path);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String path = this.mPath;
        java.lang.String pathText = null;
        int goodDimenTwoIntTwoInt4 = 0;
        int goodDimenTwoIntTwoInt4Int2 = 0;
        int betterDimenOneIntTwoInt8 = 0;

        // The path is passed twice as format arguments to StringIds.pathFormat.
        if ((dirtyFlags & 0x3L) != 0) {
            Resources resources = textView.getResources();
            int pathFormat = StringIds.pathFormat;
            resources.getString(pathFormat, path, path);
            pathText = textView.getResources().getString(pathFormat, path, path);
        }
        if ((dirtyFlags & 0x2L) != 0) {
            if ((dirtyFlags & 0x2L) != 0) {
                // 0x8 selects the enabled dimension and 0x4 the default; exactly one is set per
                // full rebind.
                if (DensityUtils.isEnabled(getRoot().getContext())) {
                        dirtyFlags |= 0x8L;
                } else {
                        dirtyFlags |= 0x4L;
                }
            }
        }
        // Only the branch that was taken reads its DimenRes2 value; the other value stays 0.
        if ((dirtyFlags & 0x4L) != 0) {
                goodDimenTwoIntTwoInt4 = DimenRes2.defaultAnimation;
        }
        if ((dirtyFlags & 0x8L) != 0) {
                betterDimenOneIntTwoInt8 = DimenRes2.enabledAnimation;
        }
        // Example: isEnabled returns true, so 0x8 was set, betterDimenOneIntTwoInt8 holds
        // DimenRes2.enabledAnimation, and that value is what reaches the animation.
        if ((dirtyFlags & 0x2L) != 0) {
            if (DensityUtils.isEnabled(getRoot().getContext())) {
                    goodDimenTwoIntTwoInt4Int2 = betterDimenOneIntTwoInt8;
            } else {
                    goodDimenTwoIntTwoInt4Int2 = goodDimenTwoIntTwoInt4;
            }
        }
        if ((dirtyFlags & 0x2L) != 0) {
            // Runs only on full invalidation, so the animation shown is fixed until invalidateAll
            // is called again.
            BindingAdapters.setLottieAnimation(this.animation, goodDimenTwoIntTwoInt4Int2);
        }
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.textView, pathText);
        }
    }
}
