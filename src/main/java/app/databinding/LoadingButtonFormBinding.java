/*
 * Holds a form screen's toolbar, title, progress loading submit button and three text views as
 * public final fields; the constructor stores each argument and forwards the component, root and
 * local field count to ViewDataBinding.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

public abstract class LoadingButtonFormBinding extends ViewDataBinding {
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final ProgressLoadingButton submitButton;

  @NonNull
  public final TextView firstTextView;

  @NonNull
  public final TextView secondTextView;

  @NonNull
  public final TextView thirdTextView;

  /**
   * Arguments are stored in parameter order with no null check, so callers must pass the views in
   * this exact order.
   */
  public LoadingButtonFormBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Toolbar toolbar, TextView titleView, ProgressLoadingButton submitButton,
      TextView firstTextView, TextView secondTextView, TextView thirdTextView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbar = toolbar;
    this.titleView = titleView;
    this.submitButton = submitButton;
    this.firstTextView = firstTextView;
    this.secondTextView = secondTextView;
    this.thirdTextView = thirdTextView;
  }
}
