/*
 * Holds typed references to the avatar and the four text views of the friend profile dialog
 * layout, so the screen fills them directly. The first constructor maps the inflated tree into six
 * slots, and the second casts slots 1 to 5 into the fields. The dirty flag tracks a pending
 * rebind. No variables or observable fields are bound here, so executeBindings leaves the views
 * untouched and the screen sets their content itself.
 */
package com.cyvabex.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.view.AvatarView;

/**
 * Binding of layout dialog_fragment_friend_profile: the views that its screen reads.
 */
public class DialogFragmentFriendProfileBinding extends ViewDataBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots follow this order, avatarView in 1 through to the id text view in 5, and the
        // constructor below casts with the same numbers, so the two must change together.
        sViewsWithIds.put(R.id.avatarView, 1);
        sViewsWithIds.put(R.id.tvDisplayName, 2);
        sViewsWithIds.put(R.id.tvNickName, 3);
        sViewsWithIds.put(R.id.tvGroupAlias, 4);
        sViewsWithIds.put(R.id.tvCyvaBexId, 5);
    }

    @NonNull
    public final AvatarView avatarView;

    @NonNull
    public final AppCompatTextView tvDisplayName;

    @NonNull
    public final AppCompatTextView tvNickName;

    @NonNull
    public final AppCompatTextView tvGroupAlias;

    @NonNull
    public final AppCompatTextView tvCyvaBexId;

    /**
     * 0x1L asks for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public DialogFragmentFriendProfileBinding(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // Six slots: the root in 0 and the five id views after it.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    public DialogFragmentFriendProfileBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // The 0 registers no observable fields, which is why onFieldChange has nothing to react
        // to.
        super(bindingComponent, root, 0);
        this.avatarView = (AvatarView) bindings[1];
        this.tvDisplayName = (AppCompatTextView) bindings[2];
        this.tvNickName = (AppCompatTextView) bindings[3];
        this.tvGroupAlias = (AppCompatTextView) bindings[4];
        this.tvCyvaBexId = (AppCompatTextView) bindings[5];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // Replaces the all-bits start value -1L with the full-rebind bit and requests the first
        // rebind.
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
            // Any set bit counts as pending, including the -1L held before the constructor
            // finishes.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for every id, so setting a variable on this binding has no effect.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Never reports a change, since no fields were registered.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Clearing the flags here is the whole rebind, because no bound values remain to
            // apply.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
