/*
 * Holds a text view, a card, an IncludeBinder and a RecyclerView as public final fields for
 * layouts that subclass this class; the constructor only stores what it is given and forwards the
 * component, root and local field count to ViewDataBinding.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

public abstract class CardListBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView textView;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final IncludeBinder itemBinding;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Each argument is stored without checks, and the final fields keep these instances for the life
   * of the binding.
   */
  public CardListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView textView, MaterialCardView cardView, IncludeBinder itemBinding,
      RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.textView = textView;
    this.cardView = cardView;
    this.itemBinding = itemBinding;
    this.recyclerView = recyclerView;
  }
}
