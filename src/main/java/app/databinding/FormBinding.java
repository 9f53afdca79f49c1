/*
 * Abstract holder for a form layout's views: two inputs, a loading submit button, a toolbar and
 * two text views, all fixed at construction and marked non-null. It also has a title field and an
 * abstract setTitle that subclasses implement.
 */
package app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

public abstract class FormBinding extends ViewDataBinding {
  public String title;

  @NonNull
  public final EditText firstInput;

  @NonNull
  public final EditText secondInput;

  @NonNull
  public final ProgressLoadingButton submitButton;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView firstTextView;

  @NonNull
  public final TextView secondTextView;

  /**
   * Stores each view once; the fields are final, so a binding never swaps its views after
   * construction.
   */
  public FormBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText firstInput, EditText secondInput, ProgressLoadingButton submitButton,
      Toolbar toolbar, TextView firstTextView, TextView secondTextView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.firstInput = firstInput;
    this.secondInput = secondInput;
    this.submitButton = submitButton;
    this.toolbar = toolbar;
    this.firstTextView = firstTextView;
    this.secondTextView = secondTextView;
  }

  public abstract void setTitle(@Nullable String title);

  /** The send-request screen's name for the submit button. */
  public ProgressLoadingButton getPbSend() {
    return submitButton;
  }
}
