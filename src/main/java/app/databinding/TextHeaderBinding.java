/*
 * Abstract holder for a header: a LinearLayout container and a VectorCompatTextView, both passed
 * once to the constructor by a subclass along with the root view and field count.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.view.VectorCompatTextView;

public abstract class TextHeaderBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final VectorCompatTextView textView;

  public TextHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout container, VectorCompatTextView textView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
    this.textView = textView;
  }
}
