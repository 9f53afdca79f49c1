/*
 * Holds the seven views of an incoming chat message row as final fields. These are a card for the
 * content, two images, an info row, a progress bar with its text, and the root ConstraintLayout.
 * The concrete binding finds each view and supplies it. The constructor passes the component, root
 * and field count to ViewDataBinding before the views are stored.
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
 * Views and variables of the layout that ChatMessageInBinding binds; the concrete binding passes
 * every view to this constructor.
 */
public abstract class ItemChatMessageInBinding extends ViewDataBinding {

    @NonNull
    public final CardView contentView;

    @NonNull
    public final ImageView imageIconView;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final LinearLayout infoLayout;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final TextView progressText;

    @NonNull
    public final ConstraintLayout rootLayout;

    /**
     * The parameters follow the fields in the same order, and both image parameters share a type,
     * so a subclass that swaps them goes unnoticed at compile time.
     */
    public ItemChatMessageInBinding(Object _bindingComponent, View _root, int _localFieldCount,
            CardView contentView, ImageView imageIconView, ImageView imageView,
            LinearLayout infoLayout, ProgressBar progressBar, TextView progressText,
            ConstraintLayout rootLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.contentView = contentView;
        this.imageIconView = imageIconView;
        this.imageView = imageView;
        this.infoLayout = infoLayout;
        this.progressBar = progressBar;
        this.progressText = progressText;
        this.rootLayout = rootLayout;
    }
}
