/*
 * Holds final references to seven views of one layout: a FrameLayout, an AppCompatImageView, a
 * plain View, three AppCompatTextViews and a JTNameTextView. They arrive once, by position,
 * through the constructor and never change. ViewDataBinding gets the component, root and
 * observed-field count.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.view.JTNameTextView;

/**
 * Views and variables of the layout that ChatItemBinding2 binds; the concrete binding passes every
 * view to this constructor.
 */
public abstract class BaseBinding extends ViewDataBinding {

    @NonNull
    public final FrameLayout chatFrame;

    @NonNull
    public final AppCompatImageView frameView;

    /**
     * Typed as plain View, so only View methods are reachable without a cast.
     */
    @NonNull
    public final View labelView;

    @NonNull
    public final AppCompatTextView chatStatus;

    @NonNull
    public final AppCompatTextView chatInfo;

    @NonNull
    public final JTNameTextView chatName;

    @NonNull
    public final AppCompatTextView chatMessage;

    /**
     * chatStatus, chatInfo and chatMessage share a type, so passing them out of order compiles but
     * binds the wrong view to each field.
     */
    public BaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
            FrameLayout chatFrame, AppCompatImageView frameView, View labelView,
            AppCompatTextView chatStatus, AppCompatTextView chatInfo, JTNameTextView chatName,
            AppCompatTextView chatMessage) {
        super(_bindingComponent, _root, _localFieldCount);
        this.chatFrame = chatFrame;
        this.frameView = frameView;
        this.labelView = labelView;
        this.chatStatus = chatStatus;
        this.chatInfo = chatInfo;
        this.chatName = chatName;
        this.chatMessage = chatMessage;
    }
}
