/*
 * Builds the flip counter binding. mapBindings fills a nineteen-slot array by using the id table.
 * The constructor then hands slots 1 to 18 in order to the FlipCounterBinding constructor, which
 * takes the views, and it only clears the tag of slot 0. With no variables and no observed fields,
 * a rebind just clears the dirty flags and writes to no view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.appbar.MaterialToolbar;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.view.JTFlipTextView;

/**
 * Binding of layout flip_counter, the concrete FlipCounterBinding.
 */
public class FlipCounterBindingImpl extends FlipCounterBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Each slot number is also the position of the matching argument in the super call below.
        // For example, firstFlipText is slot 3 and is the third view argument, so reordering
        // either side shifts views into the wrong parameters.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.dividerView, 1);
        sViewsWithIds.put(R.id.space, 2);
        sViewsWithIds.put(R.id.firstFlipText, 3);
        sViewsWithIds.put(R.id.secondFlipText, 4);
        sViewsWithIds.put(R.id.thirdFlipText, 5);
        sViewsWithIds.put(R.id.animationView, 6);
        sViewsWithIds.put(R.id.toolbar, 7);
        sViewsWithIds.put(R.id.titleText, 8);
        sViewsWithIds.put(R.id.firstCompatText, 9);
        sViewsWithIds.put(R.id.secondCompatText, 10);
        sViewsWithIds.put(R.id.thirdCompatText, 11);
        sViewsWithIds.put(R.id.fourthCompatText, 12);
        sViewsWithIds.put(R.id.firstText, 13);
        sViewsWithIds.put(R.id.secondText, 14);
        sViewsWithIds.put(R.id.thirdText, 15);
        sViewsWithIds.put(R.id.fourthText, 16);
        sViewsWithIds.put(R.id.fifthText, 17);
        sViewsWithIds.put(R.id.fifthCompatText, 18);
    }

    /**
     * 0x1L asks for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public FlipCounterBindingImpl(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // 19 is the 18 mapped slots plus slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }

    public FlipCounterBindingImpl(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // The zero is the local field count. The casts run as argument expressions before the
        // superclass receives anything, so a view of the wrong type throws ClassCastException and
        // no binding is built.
        super(bindingComponent, root, 0
            , (View) bindings[1]
            , (Space) bindings[2]
            , (JTFlipTextView) bindings[3]
            , (JTFlipTextView) bindings[4]
            , (JTFlipTextView) bindings[5]
            , (LottieAnimationView) bindings[6]
            , (MaterialToolbar) bindings[7]
            , (TextView) bindings[8]
            , (AppCompatTextView) bindings[9]
            , (AppCompatTextView) bindings[10]
            , (AppCompatTextView) bindings[11]
            , (AppCompatTextView) bindings[12]
            , (TextView) bindings[13]
            , (TextView) bindings[14]
            , (TextView) bindings[15]
            , (TextView) bindings[16]
            , (TextView) bindings[17]
            , (AppCompatTextView) bindings[18]);
        ((View) bindings[0]).setTag(null);
        // Stores this binding on the root so the library can find it again from that view.
        setRootTag(root);
        // Queues the first pass, which only resets the flags.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Replaces the initial -1L with 1. Both are nonzero, so hasPendingBindings reports
            // true until the pass runs.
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
        // No variables exist in this layout, so any id is refused.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, because zero local fields were registered in the constructor.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // After this reset hasPendingBindings returns false until invalidateAll is called
            // again.
            mDirtyFlags = 0;
        }
    }
}
