package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.view.JTLinkedTextView;

/**
 * Views and variables of the layout that ChatTextInBinding binds; the concrete binding passes
 * every view to this constructor.
 */
public abstract class ItemChatTextInBinding extends ViewDataBinding {

    @NonNull
    public final JTLinkedTextView contentView;

    @NonNull
    public final ConstraintLayout rootLayout;

    public ItemChatTextInBinding(Object _bindingComponent, View _root, int _localFieldCount,
            JTLinkedTextView contentView, ConstraintLayout rootLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.contentView = contentView;
        this.rootLayout = rootLayout;
    }
}
