/*
 * Holds the views of a reply panel: an icon, a card around the content, a reply title and text,
 * and the root layout. A concrete binding finds the views and passes them to the constructor,
 * which sets up the base class and then stores each one in a final field.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

/**
 * Views and variables of the layout that ChatReplyPanelBinding binds; the concrete binding passes
 * every view to this constructor.
 */
public abstract class ChatReplyPanelBaseBinding extends ViewDataBinding {

    @NonNull
    public final AppCompatImageView replyIcon;

    @NonNull
    public final CardView messageContent;

    @NonNull
    public final AppCompatTextView replyText;

    @NonNull
    public final AppCompatTextView replyTitle;

    @NonNull
    public final ConstraintLayout rootLayout;

    /**
     * replyText comes before replyTitle in the parameters though both are AppCompatTextView, so a
     * caller that mixes them up compiles and fills the wrong field.
     */
    public ChatReplyPanelBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AppCompatImageView replyIcon, CardView messageContent, AppCompatTextView replyText,
            AppCompatTextView replyTitle, ConstraintLayout rootLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.replyIcon = replyIcon;
        this.messageContent = messageContent;
        this.replyText = replyText;
        this.replyTitle = replyTitle;
        this.rootLayout = rootLayout;
    }
}
