package app.rxbinding;

import android.view.MotionEvent;
import android.view.View;

import qk.l;
import qk.q_2;

import rk.a_2;

import app.predicate.c_2;

import wk.i_2;

public final class ViewTouchObservable extends l {
  public final View view;
  public final i_2 handled;

  public ViewTouchObservable(View view, i_2 handled) {
    this.view = view;
    this.handled = handled;
  }

  @Override public void i1(q_2 observer) {
    if (!c_2.a(observer)) {
      return;
    }

    ViewTouchListener listener = new ViewTouchListener(view, handled, observer);
    observer.onSubscribe(listener);
    // A view has one touch listener, so this replaces any earlier one, including one from another
    // subscription.
    view.setOnTouchListener(listener);
  }

  public static final class ViewTouchListener extends a_2 implements View.OnTouchListener {
    public final View view;
    public final i_2 handled;
    public final q_2 observer;

    public ViewTouchListener(View view, i_2 handled, q_2 observer) {
      this.view = view;
      this.handled = handled;
      this.observer = observer;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      if (!c()) {
        try {
          if (handled.test(event)) {
            observer.b(event);
            return true;
          }
        } catch (Exception e) {
          observer.onError(e);
          dispose();
        }
      }
      return false;
    }

    @Override public void j() {
      view.setOnTouchListener(null);
    }
  }
}
