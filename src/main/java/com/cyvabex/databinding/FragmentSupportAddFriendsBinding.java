/*
 * Holds the seven views of an add-friends screen for the screen's code: a toolbar, a search text,
 * an add-friend label, a QR code image and three cards. No variables are bound. The constructor
 * reads each view by id from an eight-slot array whose slot 0 is the root, then marks everything
 * dirty, and executeBindings only clears the flags.
 */
package com.cyvabex.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.view.VectorCompatTextView;

/**
 * Binding of layout fragment_support_add_friends: the views that its screen reads.
 */
public class FragmentSupportAddFriendsBinding extends ViewDataBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Each number is the view's slot in the bindings array. A layout view whose type differs
        // from the constructor's cast makes construction fail with ClassCastException.
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.vtvSearch, 2);
        sViewsWithIds.put(R.id.tvAddFriend, 3);
        sViewsWithIds.put(R.id.ivQRCode, 4);
        sViewsWithIds.put(R.id.cvScanQRCode, 5);
        sViewsWithIds.put(R.id.cvAddFromContact, 6);
        sViewsWithIds.put(R.id.cvInvite, 7);
    }

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final VectorCompatTextView vtvSearch;

    @NonNull
    public final AppCompatTextView tvAddFriend;

    @NonNull
    public final AppCompatImageView ivQRCode;

    @NonNull
    public final MaterialCardView cvScanQRCode;

    @NonNull
    public final MaterialCardView cvAddFromContact;

    @NonNull
    public final MaterialCardView cvInvite;

    /**
     * 0x1L asks for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public FragmentSupportAddFriendsBinding(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // Eight slots: one for the root plus one for each id, 1 through 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    public FragmentSupportAddFriendsBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        super(bindingComponent, root, 0);
        this.toolbar = (MaterialToolbar) bindings[1];
        this.vtvSearch = (VectorCompatTextView) bindings[2];
        this.tvAddFriend = (AppCompatTextView) bindings[3];
        this.ivQRCode = (AppCompatImageView) bindings[4];
        this.cvScanQRCode = (MaterialCardView) bindings[5];
        this.cvAddFromContact = (MaterialCardView) bindings[6];
        this.cvInvite = (MaterialCardView) bindings[7];
        ((View) bindings[0]).setTag(null);
        // The root's plain tag was cleared on the line above. setRootTag then attaches this
        // binding to the root so it can be found from that view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x1L is the only bit because there are no variables to track.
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
        // Returns false for any id, so a caller setting a variable by id learns that the value was
        // not used.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Reading and clearing happen in one locked step, so hasPendingBindings and invalidateAll
        // see a consistent value.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
