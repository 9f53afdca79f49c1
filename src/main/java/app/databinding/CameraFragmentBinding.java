/*
 * Binds the camera screen layout. The constructor that takes only a root asks mapBindings to fill
 * six view slots using sViewsWithIds. It passes slots 1 to 5 to CameraPreviewBinding and keeps
 * slot 0 as rootLayout. The constructor ends with invalidateAll, which sets dirty bit 0x1 and
 * requests a rebind. executeBindings later takes and clears the flags under the lock, and sets the
 * toolbar title only if bit 0x1 was set. mDirtyFlags is guarded by synchronizing on this binding.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.binding.BindingAdapters;
import app.res.StringIds;
import app.res.ViewIds;
import app.util2.DensityUtils;

public class CameraFragmentBinding extends CameraPreviewBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the bindings array. Slots 0 and 1, the root and the
        // toolbar, have no entry here.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.preview_view, 2);
        sViewsWithIds.put(ViewIds.overlay_view, 3);
        sViewsWithIds.put(ViewIds.func_edit_photo_iv, 4);
        sViewsWithIds.put(ViewIds.func_switch_camera_tv, 5);
    }

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public CameraFragmentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    public CameraFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The super constructor takes the image, toolbar, title, preview and overlay views in that
        // order. So slot 4 (func_edit_photo_iv) becomes imageView and slot 5
        // (func_switch_camera_tv) becomes titleView.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[1]
            , (android.widget.TextView) bindings[5]
            , (androidx.camera.view.PreviewView) bindings[2]
            , (android.view.View) bindings[3]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the tags that mapBindings read on the root and the toolbar. setRootTag then ties
        // the root view to this binding.
        this.rootLayout.setTag(null);
        this.toolbar.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. The all-ones starting value therefore becomes exactly
                // 0x1, the bit executeBindings tests.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero flag counts as pending, including the all-ones value a field holds
            // before invalidateAll first runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Accepts every variable id and stores nothing, so callers always get true.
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
        synchronized(this) {
            // Takes the flags and clears them under the lock, so a rebind requested while bindings
            // run sets fresh bits that are not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {
            // 0x4L when the right splitter is shown, 0x2L otherwise
            if (DensityUtils.shouldShowRightSplitterInCurrentMode(getRoot().getContext())) {
                    dirtyFlags |= 0x4L;
            }
            else {
                    dirtyFlags |= 0x2L;
            }
        }
        // invalidateAll sets bit 0x1, so the title is applied on the first pass after construction
        // and after every later invalidateAll.
        if ((dirtyFlags & 0x1L) != 0) {
            // The title text is the StringIds.app_camera string. The last argument is 0 when
            // shouldShowRightSplitterInCurrentMode returns true for the root's context, and -1
            // otherwise.
            BindingAdapters.setToolbarTitle(this.toolbar, true, this.toolbar.getResources().getString(StringIds.app_camera), -1, DensityUtils.shouldShowRightSplitterInCurrentMode(getRoot().getContext()) ? 0 : -1);
        }
    }
    // Dirty Flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
