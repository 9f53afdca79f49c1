package app.rxbinding;

import android.view.View;

import qk.l;
import qk.q_2;

import app.predicate.b_2;

public final class ViewClickObservable extends l {
  public final View view;

  public ViewClickObservable(View view) {
    this.view = view;
  }

  @Override public void i1(q_2 observer) {
    if (!v9.c_2.a(observer)) {
      return;
    }

    // The observer receives the listener before it is attached, so it holds the listener before
    // any click arrives.
    ViewClickListener listener = new ViewClickListener(view, observer);
    observer.onSubscribe(listener);
    view.setOnClickListener(listener);
  }

  public static final class ViewClickListener extends rk.a_2 implements View.OnClickListener {
    public final View view;
    public final q_2 observer;

    public ViewClickListener(View view, q_2 observer) {
      this.view = view;
      this.observer = observer;
    }

    @Override
    public void onClick(View v) {
      if (!c()) {
        observer.b(b_2.INSTANCE);
      }
    }

    /**
     * Clearing the view's click listener also drops any click listener set after this one.
     */
    @Override public void j() {
      view.setOnClickListener(null);
    }
  }
}
