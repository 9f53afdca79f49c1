package com.cyvabex.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.im.BottomActionPanel;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.JTConstraintLayout;
import com.zenrimex.cyvabex.view.JTNameTextView;

import app.databinding.LayoutChatListBinding;

/**
 * Binding of layout fragment_support_chat: the views that its screen reads.
 */
public class FragmentSupportChatBinding extends ViewDataBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.avatar, 2);
        sViewsWithIds.put(R.id.titleView, 3);
        sViewsWithIds.put(R.id.messageList, 5);
        sViewsWithIds.put(R.id.bottomActionPanel, 6);
        sViewsWithIds.put(R.id.headerView, 7);
        sViewsWithIds.put(R.id.flBackground, 8);
        sViewsWithIds.put(R.id.content, 9);
        sViewsWithIds.put(R.id.flContent, 10);
        sViewsWithIds.put(R.id.layoutConfNotification, 11);
        sViewsWithIds.put(R.id.maskContainer, 12);
    }

    /** The screen's root, which hands its touches to the screen first. */
    @NonNull
    public final JTConstraintLayout rootLayout;

    @NonNull
    public final MaterialToolbar toolbar;

    /** The toolbar's avatar and title, tapped as one. */
    @NonNull
    public final LinearLayout headerView;

    /** Holds the chat background image under the messages. */
    @NonNull
    public final FrameLayout flBackground;

    /** The area of the messages and the panel, which takes overlays. */
    @NonNull
    public final FrameLayout content;

    /** The message area, which takes the tips shown over the list. */
    @NonNull
    public final FrameLayout flContent;

    @NonNull
    public final LayoutConfNotificationBinding layoutConfNotification;

    /** Takes the mask shown over the screen while a voice message is recorded. */
    @NonNull
    public final ConstraintLayout maskContainer;

    @NonNull
    public final AvatarView avatar;

    @NonNull
    public final JTNameTextView titleView;

    @Nullable
    public final LayoutChatListBinding chatLayout;

    @NonNull
    public final RecyclerView messageList;

    @NonNull
    public final BottomActionPanel bottomActionPanel;

    /**
     * 0x1L asks for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public FragmentSupportChatBinding(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }

    public FragmentSupportChatBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        super(bindingComponent, root, 0);
        this.rootLayout = (JTConstraintLayout) bindings[0];
        this.toolbar = (MaterialToolbar) bindings[1];
        this.headerView = (LinearLayout) bindings[7];
        this.flBackground = (FrameLayout) bindings[8];
        this.content = (FrameLayout) bindings[9];
        this.flContent = (FrameLayout) bindings[10];
        this.layoutConfNotification = LayoutConfNotificationBinding.bind((View) bindings[11]);
        this.maskContainer = (ConstraintLayout) bindings[12];
        this.avatar = (AvatarView) bindings[2];
        this.titleView = (JTNameTextView) bindings[3];
        this.chatLayout = bindings[4] != null ? LayoutChatListBinding.bind((View) bindings[4]) : null;
        this.messageList = (RecyclerView) bindings[5];
        this.bottomActionPanel = (BottomActionPanel) bindings[6];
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
