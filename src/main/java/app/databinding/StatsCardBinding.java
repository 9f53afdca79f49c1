/*
 * Holds a material card, four text views and a constraint container of a statistics card as final
 * fields, forwarding the binding component, root and field count to ViewDataBinding.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;

public abstract class StatsCardBinding extends ViewDataBinding {

    // views
    public final MaterialCardView card;

    public final AppCompatTextView primaryText;

    public final AppCompatTextView secondaryText;

    public final AppCompatTextView valueText;

    public final AppCompatTextView labelText;

    public final ConstraintLayout container;


    /**
     * Four arguments share the AppCompatTextView type, so a caller that swaps two of them compiles
     * but stores the wrong view; the argument order must match the subclass's call.
     */
    public StatsCardBinding(Object _bindingComponent, View _root, int _localFieldCount
        , MaterialCardView card
        , AppCompatTextView primaryText
        , AppCompatTextView secondaryText
        , AppCompatTextView valueText
        , AppCompatTextView labelText
        , ConstraintLayout container
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.card = card;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.valueText = valueText;
        this.labelText = labelText;
        this.container = container;
    }
}
