/*
 * Gives screen code typed references to the thirteen id-bearing views of its layout, so no view
 * lookups are needed. The view-only constructor has mapBindings walk the inflated tree into a
 * 14-slot array, placing each view at the index sViewsWithIds gives its id. The array constructor
 * then casts those slots into the final fields. The layout binds no variables, so executeBindings
 * only clears mDirtyFlags, which invalidateAll and hasPendingBindings share with it under the
 * instance lock.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

/**
 * Binding of layout fragment_nav_second_phone_purchase_number: the views that its screen reads.
 */
public class FragmentNavSecondPhonePurchaseNumberBinding extends ViewDataBinding {

    /**
     * Null because the layout includes no other layouts, so mapBindings has no include slots to
     * fill.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array. Slot 0 is kept for the root, so the
        // indices run 1 to 13 and must match the casts in the array constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.ivFlag, 2);
        sViewsWithIds.put(R.id.tvNumber, 3);
        sViewsWithIds.put(R.id.tvPrice, 4);
        sViewsWithIds.put(R.id.ivRefresh, 5);
        sViewsWithIds.put(R.id.tvDescription1, 6);
        sViewsWithIds.put(R.id.tvDescription2, 7);
        sViewsWithIds.put(R.id.tvDescription3, 8);
        sViewsWithIds.put(R.id.tvTryAgain, 9);
        sViewsWithIds.put(R.id.pwLoading, 10);
        sViewsWithIds.put(R.id.groupShowNumber, 11);
        sViewsWithIds.put(R.id.groupError, 12);
        sViewsWithIds.put(R.id.plbContinue, 13);
    }

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final AppCompatImageView ivFlag;

    @NonNull
    public final AppCompatTextView tvNumber;

    @NonNull
    public final AppCompatTextView tvPrice;

    @NonNull
    public final AppCompatImageView ivRefresh;

    @NonNull
    public final AppCompatTextView tvDescription1;

    @NonNull
    public final AppCompatTextView tvDescription2;

    @NonNull
    public final AppCompatTextView tvDescription3;

    @NonNull
    public final AppCompatTextView tvTryAgain;

    @NonNull
    public final ProgressBar pwLoading;

    /**
     * A ConstraintLayout Group sets its own visibility on every view it references, so one call
     * shows or hides that whole set.
     */
    @NonNull
    public final Group groupShowNumber;

    @NonNull
    public final Group groupError;

    @NonNull
    public final ProgressLoadingButton plbContinue;

    /**
     * 0x1L asks for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public FragmentNavSecondPhonePurchaseNumberBinding(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // 14 is the array size: the root at index 0 plus the 13 mapped views. It must exceed every
        // index in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }

    public FragmentNavSecondPhonePurchaseNumberBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // The trailing 0 tells the base class that no local fields are observed, which matches
        // onFieldChange always answering false.
        super(bindingComponent, root, 0);
        // Each cast assumes the view with that id has the declared type; a mismatch throws
        // ClassCastException while the binding is built.
        this.toolbar = (MaterialToolbar) bindings[1];
        this.ivFlag = (AppCompatImageView) bindings[2];
        this.tvNumber = (AppCompatTextView) bindings[3];
        this.tvPrice = (AppCompatTextView) bindings[4];
        this.ivRefresh = (AppCompatImageView) bindings[5];
        this.tvDescription1 = (AppCompatTextView) bindings[6];
        this.tvDescription2 = (AppCompatTextView) bindings[7];
        this.tvDescription3 = (AppCompatTextView) bindings[8];
        this.tvTryAgain = (AppCompatTextView) bindings[9];
        this.pwLoading = (ProgressBar) bindings[10];
        this.groupShowNumber = (Group) bindings[11];
        this.groupError = (Group) bindings[12];
        this.plbContinue = (ProgressLoadingButton) bindings[13];
        ((View) bindings[0]).setTag(null);
        // The root's plain tag was just cleared; setRootTag keeps this binding on the root so it
        // can be found from the view later.
        setRootTag(root);
        // Sets the dirty flag and schedules a pass, so hasPendingBindings reports true until
        // executeBindings runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        // Runs outside the lock, so scheduling the pass does not hold this instance's monitor.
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
        // The layout declares no variables, so every id is refused and the value is ignored.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and resetting in one locked step means a concurrent invalidateAll is either
        // absorbed here or left pending for the next pass. With nothing bound, resetting to 0 is
        // the whole effect.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
