/*
 * Holds direct references to a card row's views: an icon image, the CardView, a title and a
 * subtitle TextView, and the ConstraintLayout root. The abstract constructor forwards the binding
 * component, root view and local field count to ViewDataBinding, then keeps each view in a final
 * field. A concrete subclass maps the views and does any binding.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class CardItemBinding2 extends ViewDataBinding {
    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView icon;
    @NonNull
    public final androidx.cardview.widget.CardView card;
    @NonNull
    public final TextView titleView;
    @NonNull
    public final TextView subtitleView;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout root;

    public CardItemBinding2(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.appcompat.widget.AppCompatImageView icon
        , androidx.cardview.widget.CardView card
        , TextView titleView
        , TextView subtitleView
        , androidx.constraintlayout.widget.ConstraintLayout root
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.icon = icon;
        this.card = card;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.root = root;
    }
}
