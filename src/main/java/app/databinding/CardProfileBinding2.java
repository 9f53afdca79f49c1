/*
 * Holds final references to the views of a profile card layout (an icon, the card, two text views
 * and the root constraint layout), so a concrete subclass can bind them and callers can reach them
 * without looking views up by id.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class CardProfileBinding2 extends ViewDataBinding {
  public final AppCompatImageView cardProfileIcon;

  public final CardView cardProfileLayout;

  public final AppCompatTextView cardProfileText;

  public final AppCompatTextView cardProfileText2;

  public final ConstraintLayout rootLayout;

  /**
   * Hands the binding component, root and local field count to ViewDataBinding, then stores each
   * view; the fields are final, so a subclass must supply every view here.
   */
  public CardProfileBinding2(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView cardProfileIcon, CardView cardProfileLayout,
      AppCompatTextView cardProfileText, AppCompatTextView cardProfileText2,
      ConstraintLayout rootLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardProfileIcon = cardProfileIcon;
    this.cardProfileLayout = cardProfileLayout;
    this.cardProfileText = cardProfileText;
    this.cardProfileText2 = cardProfileText2;
    this.rootLayout = rootLayout;
  }
}
