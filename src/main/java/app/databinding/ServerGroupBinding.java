/*
 * Declares eleven views of a layout plus one nullable ServerGroup variable. A concrete subclass
 * maps the views and hands each to the constructor. The constructor passes the binding component,
 * root and field count up to ViewDataBinding before storing the views in final fields. The
 * variable is written through the abstract setter and read back by getServerGroup.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.JTNameTextView;

/**
 * Views and variables of the layout that GroupInfoBinding3 binds; the concrete binding passes
 * every view to this constructor.
 */
public abstract class ServerGroupBinding extends ViewDataBinding {

    @NonNull
    public final AppCompatImageView leftIcon;

    @NonNull
    public final AppCompatImageView rightIcon;

    @NonNull
    public final AvatarView avatarView;

    @NonNull
    public final View divider;

    @NonNull
    public final ConstraintLayout headerLayout;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final JTNameTextView nameView;

    @NonNull
    public final TextView timeView;

    @NonNull
    public final TextView statusView;

    /**
     * Protected so subclasses can store what setServerGroup receives; it stays null until
     * something assigns it.
     */
    @Nullable
    protected ServerGroup serverGroup;

    /**
     * Arguments are positional. leftIcon and rightIcon share a type, as do timeView and
     * statusView, so swapping either pair compiles but wires the wrong views.
     */
    public ServerGroupBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AppCompatImageView leftIcon, AppCompatImageView rightIcon, AvatarView avatarView,
            View divider, ConstraintLayout headerLayout, ConstraintLayout contentLayout,
            ImageView imageView, Toolbar toolbar, JTNameTextView nameView, TextView timeView,
            TextView statusView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.avatarView = avatarView;
        this.divider = divider;
        this.headerLayout = headerLayout;
        this.contentLayout = contentLayout;
        this.imageView = imageView;
        this.toolbar = toolbar;
        this.nameView = nameView;
        this.timeView = timeView;
        this.statusView = statusView;
    }

    /**
     * Abstract, so each concrete binding decides how a new group reaches the views; getServerGroup
     * returns the stored field unchanged.
     */
    public abstract void setServerGroup(@Nullable ServerGroup serverGroup);

    @Nullable
    public ServerGroup getServerGroup() {
        return serverGroup;
    }
}
