/*
 * Holds a three-field edit form as public final fields: three EditTexts, a Toolbar and two
 * TextViews. The constructor sets them once and forwards the component, root and local field count
 * to ViewDataBinding.
 */
package app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class EditFormBinding2 extends ViewDataBinding {
  @NonNull
  public final EditText firstEditText;

  @NonNull
  public final EditText secondEditText;

  @NonNull
  public final EditText thirdEditText;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView firstTextView;

  @NonNull
  public final TextView secondTextView;

  @Bindable
  public boolean mEditable;

  public EditFormBinding2(Object _bindingComponent, View _root, int _localFieldCount,
      EditText firstEditText, EditText secondEditText, EditText thirdEditText, Toolbar toolbar,
      TextView firstTextView, TextView secondTextView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.firstEditText = firstEditText;
    this.secondEditText = secondEditText;
    this.thirdEditText = thirdEditText;
    this.toolbar = toolbar;
    this.firstTextView = firstTextView;
    this.secondTextView = secondTextView;
  }

  /**
   * Abstract, so each concrete binding supplies the setter; this class only declares the field.
   */
  public abstract void setEditable(boolean editable);
}
