/*
 * Holds the empty-state views of the find-contacts screen: a Lottie animation and two text views,
 * stored as public final fields. It also declares the presenter property, which subclasses set
 * through setPresenter and callers read through getPresenter.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.zenrimex.cyvabex.ui.addfriend.FindContactsSupportFragment;

public abstract class FindContactsBinding extends ViewDataBinding {
  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView subtitleView;

  /**
   * Bindable presenter field; it stays null until something assigns it.
   */
  @Bindable
  public FindContactsSupportFragment.EmptyState mPresenter;

  public FindContactsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LottieAnimationView animationView, TextView titleView, TextView subtitleView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.animationView = animationView;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
  }

  /**
   * Abstract setter; the concrete binding decides how the presenter is stored and applied to the
   * views.
   */
  public abstract void setPresenter(@Nullable FindContactsSupportFragment.EmptyState presenter);

  @Nullable
  public FindContactsSupportFragment.EmptyState getPresenter() {
    return mPresenter;
  }
}
