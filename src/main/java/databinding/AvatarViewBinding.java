/*
 * Gives typed access to the avatarLayout and roleIcon views of an inflated view_avatar tree and
 * ties the tree to the data-binding runtime. The static id table tells mapBindings which slot each
 * view goes in. The constructor casts those slots into the final fields, claims the root and
 * requests a rebind, which only clears the dirty flags since nothing is bound.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.view.AvatarLayerView;

/**
 * Binding of layout view_avatar: the views that its screen reads.
 */
public class AvatarViewBinding extends ViewDataBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array; slot 0 is the root, so avatarLayout
        // goes to 1 and roleIcon to 2.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.avatarLayout, 1);
        sViewsWithIds.put(R.id.roleIcon, 2);
    }

    @NonNull
    public final AvatarLayerView avatarLayout;

    @NonNull
    public final AppCompatImageView roleIcon;

    /**
     * 0x1L asks for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public AvatarViewBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Size 3 covers the root plus the two id entries above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    public AvatarViewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        // These casts must match the view types in the layout, or construction throws
        // ClassCastException.
        this.avatarLayout = (AvatarLayerView) bindings[1];
        this.roleIcon = (AppCompatImageView) bindings[2];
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
