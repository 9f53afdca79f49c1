/*
 * Holds typed references to seven views of one layout so its screen can reach them directly. The
 * static block maps each view id to a slot from 1 to 7, the public constructor has mapBindings
 * fill an eight-slot array with the root at slot 0, and the array constructor casts each slot into
 * its final field. Dirty state is one flag in mDirtyFlags guarded by this object's lock. No
 * variables or observable fields are bound, so a rebind only clears that flag.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenrimex.cyvabex.R;

/**
 * Binding of layout im_location_picker_support_fragment: the views that its screen reads.
 */
public class ImLocationPickerSupportFragmentBinding extends ViewDataBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Slot numbers here must match the bindings[] indexes read in the array constructor; for
        // example R.id.fabCompass goes to slot 4, which becomes bindings[4] and then the
        // fabCompass field.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.jtimCenterPin, 2);
        sViewsWithIds.put(R.id.jtimInfoWindowAnchor, 3);
        sViewsWithIds.put(R.id.fabCompass, 4);
        sViewsWithIds.put(R.id.fabLocation, 5);
        sViewsWithIds.put(R.id.sheetContainer, 6);
        sViewsWithIds.put(R.id.jtimLayoutBottomSheet, 7);
    }

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final AppCompatImageView jtimCenterPin;

    @NonNull
    public final View jtimInfoWindowAnchor;

    @NonNull
    public final FloatingActionButton fabCompass;

    @NonNull
    public final FloatingActionButton fabLocation;

    @NonNull
    public final FrameLayout sheetContainer;

    @NonNull
    public final ConstraintLayout jtimLayoutBottomSheet;

    /**
     * 0x1L asks for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public ImLocationPickerSupportFragmentBinding(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // Eight slots cover the root at index 0 plus the seven ids mapped in the static block, the
        // highest being slot 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    public ImLocationPickerSupportFragmentBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        super(bindingComponent, root, 0);
        // Each cast assumes the layout's view with that id has this widget type; if the layout
        // uses another type, the cast throws ClassCastException here.
        this.toolbar = (MaterialToolbar) bindings[1];
        this.jtimCenterPin = (AppCompatImageView) bindings[2];
        this.jtimInfoWindowAnchor = (View) bindings[3];
        this.fabCompass = (FloatingActionButton) bindings[4];
        this.fabLocation = (FloatingActionButton) bindings[5];
        this.sheetContainer = (FrameLayout) bindings[6];
        this.jtimLayoutBottomSheet = (ConstraintLayout) bindings[7];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // Called last, so every field is assigned and the root tagged before the first binding
        // pass is requested.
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
