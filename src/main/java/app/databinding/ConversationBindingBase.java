/*
 * Holds the views of a conversation screen: toolbar, avatar, name text, message list, overlay
 * frame, more button, bottom action panel and the root layout. One member, conversationHeader, is
 * the binding of an included layout rather than a view, so its children are reached through it.
 * The subclass builds all of them and passes them to the constructor, which stores each after the
 * base class setup.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.zenrimex.cyvabex.im.BottomActionPanel;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.JTConstraintLayout;
import com.zenrimex.cyvabex.view.JTNameTextView;

/**
 * Views and variables of the layout that ConversationBinding binds; the concrete binding passes
 * every view to this constructor.
 */
public abstract class ConversationBindingBase extends ViewDataBinding {

    @NonNull
    public final AvatarView avatarView;

    @NonNull
    public final BottomActionPanel bottomActionPanel;

    @NonNull
    public final JTConstraintLayout rootLayout;

    /**
     * A binding object, not a View; call getRoot on it to reach the included view.
     */
    @NonNull
    public final ConversationHeaderBinding conversationHeader;

    @NonNull
    public final FrameLayout overlayRoot;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final LinearLayout moreButton;

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final JTNameTextView nameTextView;

    /**
     * The base class gets the binding component, root and count of observed fields first; each
     * view is then stored once in its final field.
     */
    public ConversationBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
            AvatarView avatarView, BottomActionPanel bottomActionPanel,
            JTConstraintLayout rootLayout, ConversationHeaderBinding conversationHeader,
            FrameLayout overlayRoot, RecyclerView recyclerView, LinearLayout moreButton,
            MaterialToolbar toolbar, JTNameTextView nameTextView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.avatarView = avatarView;
        this.bottomActionPanel = bottomActionPanel;
        this.rootLayout = rootLayout;
        this.conversationHeader = conversationHeader;
        this.overlayRoot = overlayRoot;
        this.recyclerView = recyclerView;
        this.moreButton = moreButton;
        this.toolbar = toolbar;
        this.nameTextView = nameTextView;
    }
}
