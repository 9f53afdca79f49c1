/*
 * Abstract base pairing a primary VectorCompatTextView with a secondary AppCompatTextView. Both
 * come from the subclass and are stored as final fields after the ViewDataBinding constructor runs
 * with the component, root and field count.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.view.VectorCompatTextView;

public abstract class VectorTextBinding extends ViewDataBinding {

  @NonNull
  public final VectorCompatTextView primaryText;

  @NonNull
  public final AppCompatTextView secondaryText;

  public VectorTextBinding(Object _bindingComponent, View _root, int _localFieldCount,
      VectorCompatTextView primaryText, AppCompatTextView secondaryText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.primaryText = primaryText;
    this.secondaryText = secondaryText;
  }

}
