/*
 * Holds a title block's container, icon, title and subtitle views, plus an mTitle value that
 * concrete subclasses fill in through the abstract setTitle.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class CardTitleBinding extends ViewDataBinding {

    // views
    public final ConstraintLayout container;

    public final AppCompatImageView icon;

    public final TextView titleText;

    public final TextView subtitle;

    // variables
    public String mTitle;


    /**
     * Passes the binding component, root and local field count to ViewDataBinding, then keeps each
     * view argument in its matching field.
     */
    public CardTitleBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ConstraintLayout container
        , AppCompatImageView icon
        , TextView titleText
        , TextView subtitle
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.icon = icon;
        this.titleText = titleText;
        this.subtitle = subtitle;
    }

    /**
     * Declared here so callers can set the title without knowing which subclass they hold; the
     * subclass supplies the body.
     */
    public abstract void setTitle(String Title);
}
