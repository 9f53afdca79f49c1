package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.view.VectorCompatTextView;

/**
 * Views and variables of the layout that ChatReplyPanelCompactBinding binds; the concrete binding
 * passes every view to this constructor.
 */
public abstract class ChatReplyPanelCompactBaseBinding extends ViewDataBinding {

    @NonNull
    public final VectorCompatTextView icon;

    @NonNull
    public final ConstraintLayout rootLayout;

    public ChatReplyPanelCompactBaseBinding(Object _bindingComponent, View _root,
            int _localFieldCount, VectorCompatTextView icon, ConstraintLayout rootLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.icon = icon;
        this.rootLayout = rootLayout;
    }
}
