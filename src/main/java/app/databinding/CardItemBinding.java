/*
 * Holds the views of a card item (an icon, the card itself, a title, a subtitle and a container)
 * in final fields so that subclasses and callers can reach them without a view lookup. The
 * constructor hands the binding component, root and local field count to ViewDataBinding and keeps
 * each view exactly as passed.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class CardItemBinding extends ViewDataBinding {

  @NonNull
  public final AppCompatImageView iconView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView subtitleView;

  @NonNull
  public final ConstraintLayout containerLayout;

  /**
   * The views must be passed in the same order as the parameters, and each is stored unchanged,
   * with no null check in this class.
   */
  public CardItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView iconView, CardView cardView, TextView titleView, TextView subtitleView,
      ConstraintLayout containerLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.iconView = iconView;
    this.cardView = cardView;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
    this.containerLayout = containerLayout;
  }

}
