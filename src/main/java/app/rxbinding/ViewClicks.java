/*
 * Factory methods for View click and touch Observables; each passes its arguments to c_2.b with a
 * message before building the Observable.
 */
package app.rxbinding;

import android.view.View;

import io.reactivex.rxjava3.core.Observable;

import app.predicate.c_2;

import io.reactivex.rxjava3.functions.Predicate;

public abstract class ViewClicks {

  public static Observable clicks(View view) {
    c_2.b(view, "view == null");
    return new ViewClickObservable(view);
  }

  /**
   * Emits MotionEvent objects from touches, not clicks, keeping only those for which handled
   * returns true.
   */
  public static Observable clicksWhen(View view, Predicate handled) {
    c_2.b(view, "view == null");
    c_2.b(handled, "handled == null");
    return new ViewTouchObservable(view, handled);
  }

}
