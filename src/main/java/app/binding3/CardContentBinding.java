/*
 * Abstract base for a binding that exposes three views of a card layout as final public fields: a
 * MaterialCardView, an icon image and a label text. A subclass supplies the views, and the
 * constructor forwards the component, root and field count to ViewDataBinding before storing them.
 */
package app.binding3;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;

public abstract class CardContentBinding
extends ViewDataBinding {
  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final AppCompatTextView label;

  @SuppressWarnings({"unchecked", "deprecation"})
  public CardContentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialCardView card, AppCompatImageView icon, AppCompatTextView label) {
    super(_bindingComponent, _root, _localFieldCount);
    this.card = card;
    this.icon = icon;
    this.label = label;
  }
}
