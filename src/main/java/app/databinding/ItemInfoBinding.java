/*
 * Holds six views of an outgoing reply card as final fields. These are the card, an icon, three
 * text views and the root ConstraintLayout. The concrete binding passes them in after it maps the
 * layout.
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
 * Views and variables of the layout that ChatReplyOutCardBinding binds; the concrete binding
 * passes every view to this constructor.
 */
public abstract class ItemInfoBinding extends ViewDataBinding {

    @NonNull
    public final CardView contentContainer;

    @NonNull
    public final AppCompatImageView itemIcon;

    @NonNull
    public final AppCompatTextView itemLabel;

    @NonNull
    public final AppCompatTextView itemSubtitle;

    @NonNull
    public final AppCompatTextView itemTitle;

    @NonNull
    public final ConstraintLayout rootLayout;

    /**
     * Three text views share one type, so label, subtitle and title must be passed in exactly this
     * order or each shows in the wrong place.
     */
    public ItemInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
            CardView contentContainer, AppCompatImageView itemIcon, AppCompatTextView itemLabel,
            AppCompatTextView itemSubtitle, AppCompatTextView itemTitle,
            ConstraintLayout rootLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.contentContainer = contentContainer;
        this.itemIcon = itemIcon;
        this.itemLabel = itemLabel;
        this.itemSubtitle = itemSubtitle;
        this.itemTitle = itemTitle;
        this.rootLayout = rootLayout;
    }
}
