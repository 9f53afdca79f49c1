package app.rxbinding;

import android.view.View;

import qk.l;

import app.predicate.c_2;

import wk.i_2;

public abstract class ViewClicks {

  public static l clicks(View view) {
    c_2.b(view, "view == null");
    return new ViewClickObservable(view);
  }

  /**
   * This emits touch events rather than clicks. Events for which handled returns true are reported
   * as consumed.
   */
  public static l clicksWhen(View view, i_2 handled) {
    c_2.b(view, "view == null");
    c_2.b(handled, "handled == null");
    return new ViewTouchObservable(view, handled);
  }

}
