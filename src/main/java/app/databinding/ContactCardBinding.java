/*
 * Abstract holder for a contact card's views: a MaterialCardView, two image views, a text view, a
 * divider and the root ConstraintLayout, all set once by a subclass through the constructor.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;
import com.zenrimex.cyvabex.view.VectorCompatTextView;

public abstract class ContactCardBinding extends ViewDataBinding {
  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final AppCompatImageView imageFirst;

  @NonNull
  public final AppCompatImageView imageSecond;

  @NonNull
  public final VectorCompatTextView textView;

  @NonNull
  public final View divider;

  @NonNull
  public final ConstraintLayout rootLayout;

  /**
   * The root comes first in the parameter list, ahead of the card, although the fields declare it
   * last; subclasses must pass views in this parameter order, and the two AppCompatImageView
   * arguments can be swapped without a compile error.
   */
  public ContactCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootLayout, MaterialCardView cardView, AppCompatImageView imageFirst,
      AppCompatImageView imageSecond, VectorCompatTextView textView, View divider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.cardView = cardView;
    this.imageFirst = imageFirst;
    this.imageSecond = imageSecond;
    this.textView = textView;
    this.divider = divider;
  }
}
