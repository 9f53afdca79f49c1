/*
 * Binds a join-preview layout by handing the seven id-mapped views to the GroupInfoBinding
 * superclass, which also holds the name and group variables. setName and setGroup store their
 * value, set bits 0x1 and 0x2 under the lock, notify observers and request a rebind.
 * executeBindings then writes the name into titleText and the group into avatar, each only when
 * its own bit or the full-rebind bit 0x4 is set.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvabex.BR;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

/**
 * Binding of layout activity_family_join_preview, the concrete GroupInfoBinding.
 */
public class GroupInfoBindingImpl extends GroupInfoBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.avatar, 1);
        sViewsWithIds.put(R.id.joinButton, 2);
        sViewsWithIds.put(R.id.recycler, 3);
        sViewsWithIds.put(R.id.toolbar, 4);
        sViewsWithIds.put(R.id.titleText, 5);
        sViewsWithIds.put(R.id.subtitleText, 6);
        sViewsWithIds.put(R.id.memberCountText, 7);
    }

    /**
     * One bit per variable, and 0x4L for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public GroupInfoBindingImpl(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // 8 slots: the root plus the seven views mapped by id. Their order must match the casts
        // passed to super below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    public GroupInfoBindingImpl(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // Views go to the superclass constructor in slot order 1 to 7, and the 0 means no observed
        // fields.
        super(bindingComponent, root, 0
            , (AvatarView) bindings[1]
            , (ProgressLoadingButton) bindings[2]
            , (RecyclerView) bindings[3]
            , (Toolbar) bindings[4]
            , (TextView) bindings[5]
            , (TextView) bindings[6]
            , (TextView) bindings[7]);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x4 is the bit above name (0x1) and group (0x2), reserved for a full rebind.
            mDirtyFlags = 0x4L;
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
        boolean variableSet = true;
        if (BR.name == variableId) {
            setName((String) variable);
        }
        else if (BR.group == variableId) {
            setGroup((ServerGroup) variable);
        }
        else {
            variableSet = false;
        }
        // Returns true only for the name and group ids; anything else is ignored and reported
        // false.
        return variableSet;
    }

    @Override
    public void setName(@Nullable String name) {
        this.mName = name;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.name);
        super.requestRebind();
    }

    @Override
    public void setGroup(@Nullable ServerGroup group) {
        this.mGroup = group;
        synchronized(this) {
            // ORs in 0x2 so that a pending name change (0x1) survives. The flags become 0x3 and
            // both views update in the next pass.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.group);
        super.requestRebind();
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
        String name = this.mName;
        ServerGroup group = this.mGroup;
        // Mask 0x5 is the name bit 0x1 plus the full-rebind bit 0x4. For example, flags of 0x2
        // from setGroup give 0x2 & 0x5 = 0, so the title is untouched.
        if ((dirtyFlags & 0x5L) != 0) {
            TextViewBindingAdapter.setText(this.titleText, name);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // A null group skips the call, so the avatar keeps whatever group it showed before.
            if (group != null) {
                this.avatar.setGroup(group);
            }
        }
    }
}
