/*
 * Exposes three text views of one layout as typed final fields, found once through androidx data
 * binding. It keeps a dirty flag that says whether a rebind is pending. The constructor chain maps
 * the views by id, attaches the binding to the root and requests a rebind. The rebind pass only
 * clears the flag, as the layout binds no data.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.R;

/**
 * Binding of layout jtim_layout_location_info_window: the views that its screen reads.
 */
public class JtimLayoutLocationInfoWindowBinding extends ViewDataBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot numbers 1 to 3 set where each view lands in the bindings array; slot 0 is kept for
        // the root.
        sViewsWithIds.put(R.id.jtimTextTitle, 1);
        sViewsWithIds.put(R.id.jtimTextSubtitle, 2);
        sViewsWithIds.put(R.id.jtimBtnShare, 3);
    }

    @NonNull
    public final AppCompatTextView jtimTextTitle;

    @NonNull
    public final AppCompatTextView jtimTextSubtitle;

    @NonNull
    public final AppCompatTextView jtimBtnShare;

    /**
     * 0x1L asks for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public JtimLayoutLocationInfoWindowBinding(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // Four slots: the root plus the three mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    public JtimLayoutLocationInfoWindowBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        super(bindingComponent, root, 0);
        // Each field reads the slot its id was given in the static block, so changing one of those
        // numbers means changing the matching index here.
        this.jtimTextTitle = (AppCompatTextView) bindings[1];
        this.jtimTextSubtitle = (AppCompatTextView) bindings[2];
        this.jtimBtnShare = (AppCompatTextView) bindings[3];
        ((View) bindings[0]).setTag(null);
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
            // Any set bit means pending, so this is true from construction until executeBindings
            // runs.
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
