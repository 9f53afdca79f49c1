/*
 * Binds a call avatar screen built from an array of root views, with a ripple pulse view, an
 * avatar, an icon and two text views. Construction maps six slots through mapBindings, hands the
 * typed views to CallAvatarBinding, stores the ConstraintLayout root, clears the binding tags and
 * calls invalidateAll. The single dirty bit 0x1 then makes executeBindings run
 * BindingAdapters.fadeInView on the icon view. No variables or observed fields are stored that
 * could set other bits.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.binding.BindingAdapters;
import app.res.ViewIds;

public class RipplePulseBinding extends CallAvatarBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        // Slots 2 to 5 come from these ids; slots 0 and 1 are found through binding tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.ripplePulse, 2);
        sViewsWithIds.put(ViewIds.avatar, 3);
        sViewsWithIds.put(ViewIds.pulseTitle, 4);
        sViewsWithIds.put(ViewIds.pulseSubtitle, 5);
    }

    @NonNull
    public final ConstraintLayout root;

    public RipplePulseBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View[] roots) {
        // The array size 6 covers slots 0 to 5. Because roots is an array, every root view of the
        // layout is searched.
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 6, includes, sViewsWithIds));
    }

    public RipplePulseBinding(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        super(bindingComponent, roots[0], 0
                , (com.zenrimex.cyvabex.view.AvatarView) bindings[3]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
                , (com.zenrimex.cyvabex.talkie.JTRipplePulseView) bindings[2]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
        );
        this.iconView.setTag(null);
        // Slot 0 is not among the views passed to the superclass, so this class keeps the root in
        // its own field.
        this.root = (ConstraintLayout) bindings[0];
        this.root.setTag(null);
        // Stores this binding on the root views so the binding can later be retrieved from them.
        setRootTag(roots);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Only bit 0x1 is ever read, so overwriting the flags with it marks the whole
                // binding as stale.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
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
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // The flags are read and cleared under the lock, so an invalidation during this pass
            // sets a bit for the next one.
            mDirtyFlags = 0;
        }

        if ((dirtyFlags & 0x1L) != 0) {
            // Runs once per invalidation: invalidateAll sets bit 0x1 and the snapshot above clears
            // it.
            BindingAdapters.fadeInView(this.iconView, getRoot().getContext());
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
