/*
 * Abstract holder for a sign-up form's views: an input field, a progress bar, a toolbar, a
 * ProgressLoadingButton and three text views. It also carries a bindable loading value whose
 * setter, setLoading, is left to a subclass.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.view.loadingbtn.JTProgressBar;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

public abstract class SignupFormBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatEditText inputField;

  @NonNull
  public final JTProgressBar progressBar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ProgressLoadingButton submitButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView hintText;

  @Bindable
  public boolean mLoading;

  public SignupFormBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatEditText inputField, JTProgressBar progressBar,
      Toolbar toolbar, ProgressLoadingButton submitButton,
      TextView titleText, TextView subtitleText, TextView hintText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.inputField = inputField;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.submitButton = submitButton;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.hintText = hintText;
  }

  /**
   * Left to the concrete binding to implement; the parameter is a primitive boolean, so it cannot
   * be null.
   */
  public abstract void setLoading(boolean loading);
}
