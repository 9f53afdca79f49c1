/*
 * Static entry points that reject null arguments and wrap a view in an observable of clicks or of
 * filtered touches.
 */
package app.rxbinding;

import android.view.View;

import io.reactivex.rxjava3.core.Observable;

import java.util.Objects;

import io.reactivex.rxjava3.functions.Predicate;

public abstract class ViewClicks {

  public static Observable clicks(View view) {
    Objects.requireNonNull(view, "view == null");
    return new ViewClickObservable(view);
  }

  /**
   * Emits each touch event that handled accepts, through a ViewTouchObservable.
   */
  public static Observable clicksWhen(View view, Predicate handled) {
    Objects.requireNonNull(view, "view == null");
    Objects.requireNonNull(handled, "handled == null");
    return new ViewTouchObservable(view, handled);
  }

}
