/*
 * Holds direct references to the views of an avatar row: an AvatarView, a LinearLayout container,
 * three TextViews and the ConstraintLayout root. The class is abstract and has no binding logic.
 * Its constructor passes the binding component, root view and local field count to
 * ViewDataBinding, then stores each view in a final field for a concrete subclass to map and fill.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class AvatarItemBinding extends ViewDataBinding {
    @NonNull
    public final com.zenrimex.cyvabex.view.AvatarView avatar;
    @NonNull
    public final android.widget.LinearLayout container;
    @NonNull
    public final android.widget.TextView title;
    @NonNull
    public final android.widget.TextView subtitle;
    @NonNull
    public final android.widget.TextView time;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout root;

    public AvatarItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.zenrimex.cyvabex.view.AvatarView avatar
        , android.widget.LinearLayout container
        , android.widget.TextView title
        , android.widget.TextView subtitle
        , android.widget.TextView time
        , androidx.constraintlayout.widget.ConstraintLayout root
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.avatar = avatar;
        this.container = container;
        this.title = title;
        this.subtitle = subtitle;
        this.time = time;
        this.root = root;
    }
}
