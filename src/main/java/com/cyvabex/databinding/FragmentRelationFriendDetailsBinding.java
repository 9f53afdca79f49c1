/*
 * Holds the twenty views of a friend details screen, among them a toolbar, avatar, name lines,
 * call and chat actions, a talkie area, settings rows and a view group. They are exposed for the
 * screen's code to read and change, and no variables are bound. Every view is listed in
 * sViewsWithIds, so the constructor takes each one by id from a 21-slot array whose slot 0 is the
 * root, then marks the binding fully dirty. The rebind pass only reads and clears the flags, so
 * this binding never changes a view itself.
 */
package com.cyvabex.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.appbar.MaterialToolbar;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.JTNameTextView;
import com.zenrimex.cyvabex.view.VectorCompatTextView;

/**
 * Binding of layout fragment_relation_friend_details: the views that its screen reads.
 */
public class FragmentRelationFriendDetailsBinding extends ViewDataBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Each id's number is its slot in the bindings array and must agree with the cast in the
        // constructor. A view whose type differs from that cast makes construction fail with
        // ClassCastException.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.avatarView, 2);
        sViewsWithIds.put(R.id.tvDisplayName, 3);
        sViewsWithIds.put(R.id.tvNickName, 4);
        sViewsWithIds.put(R.id.tvGroupAlias, 5);
        sViewsWithIds.put(R.id.tvCyvaBexId, 6);
        sViewsWithIds.put(R.id.tvOnlineState, 7);
        sViewsWithIds.put(R.id.ivArrow, 8);
        sViewsWithIds.put(R.id.tvVoiceCall, 9);
        sViewsWithIds.put(R.id.tvVideoCall, 10);
        sViewsWithIds.put(R.id.tvChat, 11);
        sViewsWithIds.put(R.id.clTalkie, 12);
        sViewsWithIds.put(R.id.talkieBadgeView, 13);
        sViewsWithIds.put(R.id.talkieAnimView, 14);
        sViewsWithIds.put(R.id.tvPhone, 15);
        sViewsWithIds.put(R.id.tvWallpaper, 16);
        sViewsWithIds.put(R.id.tvCreateGroup, 17);
        sViewsWithIds.put(R.id.tvShare, 18);
        sViewsWithIds.put(R.id.tvRelationship, 19);
        sViewsWithIds.put(R.id.groupFriendViews, 20);
    }

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final AvatarView avatarView;

    @NonNull
    public final JTNameTextView tvDisplayName;

    @NonNull
    public final AppCompatTextView tvNickName;

    @NonNull
    public final AppCompatTextView tvGroupAlias;

    @NonNull
    public final AppCompatTextView tvCyvaBexId;

    @NonNull
    public final AppCompatTextView tvOnlineState;

    @NonNull
    public final AppCompatImageView ivArrow;

    @NonNull
    public final AppCompatTextView tvVoiceCall;

    @NonNull
    public final AppCompatTextView tvVideoCall;

    @NonNull
    public final AppCompatTextView tvChat;

    @NonNull
    public final ConstraintLayout clTalkie;

    @NonNull
    public final View talkieBadgeView;

    @NonNull
    public final LottieAnimationView talkieAnimView;

    @NonNull
    public final AppCompatTextView tvPhone;

    @NonNull
    public final AppCompatTextView tvWallpaper;

    @NonNull
    public final AppCompatTextView tvCreateGroup;

    @NonNull
    public final AppCompatTextView tvShare;

    @NonNull
    public final VectorCompatTextView tvRelationship;

    @NonNull
    public final Group groupFriendViews;

    /**
     * 0x1L asks for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public FragmentRelationFriendDetailsBinding(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // 21 slots are one for the root plus one for each id entry, 1 through 20.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }

    public FragmentRelationFriendDetailsBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        super(bindingComponent, root, 0);
        this.toolbar = (MaterialToolbar) bindings[1];
        this.avatarView = (AvatarView) bindings[2];
        this.tvDisplayName = (JTNameTextView) bindings[3];
        this.tvNickName = (AppCompatTextView) bindings[4];
        this.tvGroupAlias = (AppCompatTextView) bindings[5];
        this.tvCyvaBexId = (AppCompatTextView) bindings[6];
        this.tvOnlineState = (AppCompatTextView) bindings[7];
        this.ivArrow = (AppCompatImageView) bindings[8];
        this.tvVoiceCall = (AppCompatTextView) bindings[9];
        this.tvVideoCall = (AppCompatTextView) bindings[10];
        this.tvChat = (AppCompatTextView) bindings[11];
        this.clTalkie = (ConstraintLayout) bindings[12];
        // talkieBadgeView is kept as a plain View, so only View methods are available on it
        // without a further cast.
        this.talkieBadgeView = (View) bindings[13];
        this.talkieAnimView = (LottieAnimationView) bindings[14];
        this.tvPhone = (AppCompatTextView) bindings[15];
        this.tvWallpaper = (AppCompatTextView) bindings[16];
        this.tvCreateGroup = (AppCompatTextView) bindings[17];
        this.tvShare = (AppCompatTextView) bindings[18];
        this.tvRelationship = (VectorCompatTextView) bindings[19];
        // A ConstraintLayout Group applies its visibility to all the views it references, so
        // changing this one field shows or hides several views together.
        this.groupFriendViews = (Group) bindings[20];
        ((View) bindings[0]).setTag(null);
        // setRootTag attaches this binding to the root view so it can be looked up from that view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // With no variables, 0x1L is the only bit in use.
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
        // Every id is refused, so any value passed is never stored.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Reads and clears the flags under the lock, which is all this pass does. Afterwards
        // hasPendingBindings returns false until invalidateAll runs again.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
