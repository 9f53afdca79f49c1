/*
 * Holds direct references to the eight views of the notification guide screen, looked up once when
 * the binding is built. The two-argument constructor has mapBindings scan the inflated tree into a
 * nine-slot array, placing each view by the id-to-slot table from the static block, and the array
 * constructor casts each slot into its field. The layout has no variables and no observed fields,
 * so the dirty-flag methods only track whether a rebind is pending, and executeBindings has
 * nothing to write to the views.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.zenrimex.cyvabex.R;

/**
 * Binding of layout fragment_support_notification_guide: the views that its screen reads.
 */
public class NotificationGuideBinding extends ViewDataBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        // No included layouts are tracked, so mapBindings handles every view of this tree itself.
        sIncludes = null;
        // Maps each view id to its slot in the bindings array; slot 0 is kept for the root, so the
        // ids take 1 to 8 and the array needs nine entries.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.tvContinue, 2);
        sViewsWithIds.put(R.id.ivIcon, 3);
        sViewsWithIds.put(R.id.tvDescription, 4);
        sViewsWithIds.put(R.id.ivPreview, 5);
        sViewsWithIds.put(R.id.tvGuideTitle, 6);
        sViewsWithIds.put(R.id.clGuideContainer, 7);
        sViewsWithIds.put(R.id.ivGuide, 8);
    }

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final AppCompatTextView tvContinue;

    @NonNull
    public final AppCompatImageView ivIcon;

    @NonNull
    public final AppCompatTextView tvDescription;

    @NonNull
    public final AppCompatImageView ivPreview;

    @NonNull
    public final AppCompatTextView tvGuideTitle;

    @NonNull
    public final ConstraintLayout clGuideContainer;

    @NonNull
    public final AppCompatImageView ivGuide;

    /**
     * 0x1L asks for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public NotificationGuideBinding(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // Nine is the root plus the eight mapped ids, so the count must cover the highest slot, 8;
        // for example, the view with id ivGuide lands in bindings[8].
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    public NotificationGuideBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // A local field count of zero means the layout observes no objects, so no field listeners
        // are ever registered for this binding.
        super(bindingComponent, root, 0);
        // Each cast relies on the slot number in sViewsWithIds matching the view's real type in
        // the layout; a mismatch throws ClassCastException here.
        this.toolbar = (MaterialToolbar) bindings[1];
        this.tvContinue = (AppCompatTextView) bindings[2];
        this.ivIcon = (AppCompatImageView) bindings[3];
        this.tvDescription = (AppCompatTextView) bindings[4];
        this.ivPreview = (AppCompatImageView) bindings[5];
        this.tvGuideTitle = (AppCompatTextView) bindings[6];
        this.clGuideContainer = (ConstraintLayout) bindings[7];
        this.ivGuide = (AppCompatImageView) bindings[8];
        ((View) bindings[0]).setTag(null);
        // The line above clears the root's plain tag, which inflation set for mapBindings;
        // setRootTag then links this binding to the root so it can be found again from the view.
        setRootTag(root);
        // Replaces the starting -1 with the full-rebind bit and schedules the first
        // executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock guards mDirtyFlags because invalidateAll may be called from a thread other than
        // the one that runs executeBindings.
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value, including the -1 the field starts with, counts as a pending
            // rebind.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout declares no variables, so every variable id is refused and false tells the
        // caller nothing was set.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields exist, so no change can call for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing under one lock keeps an invalidateAll from another thread from
            // being lost between the two steps; with no binding expressions, nothing further is
            // applied.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
