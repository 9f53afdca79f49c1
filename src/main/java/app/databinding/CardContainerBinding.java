/*
 * Holds a card view and a constraint-layout container as final fields, passing the binding
 * component, root and local field count up to ViewDataBinding before storing them.
 */
package app.databinding;

import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class CardContainerBinding extends ViewDataBinding {

    // views
    public final CardView card;

    public final ConstraintLayout container;


    /**
     * Stores each view argument in the field of the same name, after the superclass constructor.
     */
    public CardContainerBinding(Object _bindingComponent, View _root, int _localFieldCount
        , CardView card
        , ConstraintLayout container
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.card = card;
        this.container = container;
    }
}
