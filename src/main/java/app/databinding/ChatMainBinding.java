/*
 * Stores the views of a chat layout with a card, two images, a content layout, a progress bar and
 * a message text, so code can reach them as fields. The subclass supplies each view once through
 * the constructor, and none can be replaced afterwards.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

/**
 * Views and variables of the layout that ChatMainBindingImpl binds; the concrete binding passes
 * every view to this constructor.
 */
public abstract class ChatMainBinding extends ViewDataBinding {

    @NonNull
    public final CardView cardView;

    @NonNull
    public final ImageView leadingImage;

    @NonNull
    public final ImageView trailingImage;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final ConstraintLayout rootLayout;

    /**
     * leadingImage and trailingImage are both ImageView, so swapping them at the call site
     * compiles and fills the wrong fields; the base class receives the binding component, root and
     * observed-field count first.
     */
    public ChatMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
            CardView cardView, ImageView leadingImage, ImageView trailingImage,
            LinearLayout contentLayout, ProgressBar progressBar, TextView messageText,
            ConstraintLayout rootLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cardView = cardView;
        this.leadingImage = leadingImage;
        this.trailingImage = trailingImage;
        this.contentLayout = contentLayout;
        this.progressBar = progressBar;
        this.messageText = messageText;
        this.rootLayout = rootLayout;
    }
}
