/*
 * Holds the three views of a chat reply row as final fields: an outer ConstraintLayout, a
 * LinearLayout inside it and an emoji-capable text view. The concrete binding maps them and passes
 * them in.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.emoji.widget.EmojiAppCompatTextView;

/**
 * Views and variables of the layout that ChatReplyBinding3 binds; the concrete binding passes
 * every view to this constructor.
 */
public abstract class ItemBinding2 extends ViewDataBinding {

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final EmojiAppCompatTextView contentText;

    @NonNull
    public final ConstraintLayout rootContainer;

    /**
     * Base setup runs before the fields are set, so the views are stored only after
     * ViewDataBinding holds the root.
     */
    public ItemBinding2(Object _bindingComponent, View _root, int _localFieldCount,
            LinearLayout contentLayout, EmojiAppCompatTextView contentText,
            ConstraintLayout rootContainer) {
        super(_bindingComponent, _root, _localFieldCount);
        this.contentLayout = contentLayout;
        this.contentText = contentText;
        this.rootContainer = rootContainer;
    }
}
