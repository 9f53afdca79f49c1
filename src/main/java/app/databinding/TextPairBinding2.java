/*
 * Holds two AppCompatTextViews as public final fields and passes the component, root and local
 * field count to ViewDataBinding.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class TextPairBinding2 extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView firstButton;

  @NonNull
  public final AppCompatTextView secondButton;

  /**
   * Stores both views as given; the fields are never reassigned.
   */
  public TextPairBinding2(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView firstButton, AppCompatTextView secondButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.firstButton = firstButton;
    this.secondButton = secondButton;
  }
}
