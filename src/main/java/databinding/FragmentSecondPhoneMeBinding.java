/*
 * Gives screen code typed references to the seven id-bearing views of its layout: three cards, an
 * avatar and three text views. The view-only constructor has mapBindings fill an 8-slot array
 * using the slot numbers in sViewsWithIds, and the array constructor casts each slot into its
 * final field. No variables are bound, so a pass only clears mDirtyFlags. invalidateAll and
 * hasPendingBindings share those flags with executeBindings under the instance lock.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.view.AvatarView;

/**
 * Binding of layout fragment_second_phone_me: the views that its screen reads.
 */
public class FragmentSecondPhoneMeBinding extends ViewDataBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        // Null because the layout includes no other layouts.
        sIncludes = null;
        // Slot 0 is the root, so these ids take slots 1 to 7. Each slot must agree with the cast
        // of the same index in the array constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cvHeader, 1);
        sViewsWithIds.put(R.id.avatar, 2);
        sViewsWithIds.put(R.id.badgeText, 3);
        sViewsWithIds.put(R.id.cvCyvaBexNumber, 4);
        sViewsWithIds.put(R.id.labelOne, 5);
        sViewsWithIds.put(R.id.cvSubscription, 6);
        sViewsWithIds.put(R.id.labelFour, 7);
    }

    @NonNull
    public final MaterialCardView cvHeader;

    @NonNull
    public final AvatarView avatar;

    @NonNull
    public final AppCompatTextView badgeText;

    @NonNull
    public final MaterialCardView cvCyvaBexNumber;

    @NonNull
    public final AppCompatTextView labelOne;

    @NonNull
    public final MaterialCardView cvSubscription;

    @NonNull
    public final AppCompatTextView labelFour;

    /**
     * 0x1L asks for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public FragmentSecondPhoneMeBinding(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // 8 is the array size: the root plus the seven mapped views. It must be larger than the
        // highest index, 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    public FragmentSecondPhoneMeBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // The 0 says no local fields are observed, which is why onFieldChange answers false.
        super(bindingComponent, root, 0);
        // Each cast assumes the view with that id has the declared type; any other type throws
        // ClassCastException while the binding is built.
        this.cvHeader = (MaterialCardView) bindings[1];
        this.avatar = (AvatarView) bindings[2];
        this.badgeText = (AppCompatTextView) bindings[3];
        this.cvCyvaBexNumber = (MaterialCardView) bindings[4];
        this.labelOne = (AppCompatTextView) bindings[5];
        this.cvSubscription = (MaterialCardView) bindings[6];
        this.labelFour = (AppCompatTextView) bindings[7];
        ((View) bindings[0]).setTag(null);
        // After the root's plain tag is cleared, this binding is stored on the root so it can be
        // looked up from the view.
        setRootTag(root);
        // Starts dirty with a pass scheduled, so hasPendingBindings is true until executeBindings
        // runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        // Scheduling happens outside the lock, so the monitor is not held while the pass is
        // requested.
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
        // The layout declares no variables; every id is refused and the value is ignored.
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
            // Taking and resetting the flags in one locked step means a concurrent invalidateAll
            // is either absorbed now or left for the next pass. With nothing bound, resetting is
            // the whole effect.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
