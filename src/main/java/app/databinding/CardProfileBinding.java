/*
 * Abstract holder for a profile card layout: it keeps direct references to the card, its image,
 * three text views and a constraint root, each set once in the constructor from views a concrete
 * subclass supplies.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class CardProfileBinding extends ViewDataBinding {
  @NonNull
  public final CardView card;

  @NonNull
  public final AppCompatImageView image;

  @NonNull
  public final AppCompatTextView name;

  @NonNull
  public final AppCompatTextView status;

  @NonNull
  public final AppCompatTextView detail;

  @NonNull
  public final ConstraintLayout root;

  /**
   * _localFieldCount goes to ViewDataBinding and sets how many observable fields can be tracked;
   * the views are stored as given, with no null checks.
   */
  public CardProfileBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardView card, AppCompatImageView image, AppCompatTextView name, AppCompatTextView status,
      AppCompatTextView detail, ConstraintLayout root) {
    super(_bindingComponent, _root, _localFieldCount);
    this.card = card;
    this.image = image;
    this.name = name;
    this.status = status;
    this.detail = detail;
    this.root = root;
  }
}
