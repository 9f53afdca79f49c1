/*
 * Streams a view's touch events to a subscriber. Subscribing on the main thread installs a touch
 * listener that forwards each event the handled predicate accepts. Disposing the subscription
 * removes the listener from the view.
 */
package app.rxbinding;

import android.view.MotionEvent;
import android.view.View;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;

import io.reactivex.rxjava3.android.MainThreadDisposable;

import com.jakewharton.rxbinding4.internal.Preconditions;

import io.reactivex.rxjava3.functions.Predicate;

public final class ViewTouchObservable extends Observable {
  public final View view;
  public final Predicate handled;

  public ViewTouchObservable(View view, Predicate handled) {
    this.view = view;
    this.handled = handled;
  }

  @Override public void subscribeActual(Observer observer) {
    if (!Preconditions.checkMainThread(observer)) {
      return;
    }

    ViewTouchListener listener = new ViewTouchListener(view, handled, observer);
    // The observer receives the disposable before the listener is attached, so it can cancel
    // before any event is delivered.
    observer.onSubscribe(listener);
    view.setOnTouchListener(listener);
  }

  public static final class ViewTouchListener extends MainThreadDisposable implements View.OnTouchListener {
    public final View view;
    public final Predicate handled;
    public final Observer observer;

    public ViewTouchListener(View view, Predicate handled, Observer observer) {
      this.view = view;
      this.handled = handled;
      this.observer = observer;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      if (!isDisposed()) {
        try {
          // An accepted event is emitted and consumed by returning true, and a rejected one
          // returns false so the view handles it normally.
          if (handled.test(event)) {
            observer.onNext(event);
            return true;
          }
        } catch (Throwable e) {
          // A predicate error ends the stream and detaches the listener.
          observer.onError(e);
          dispose();
        }
      }
      return false;
    }

    @Override public void onDispose() {
      // Clears whatever touch listener the view currently holds.
      view.setOnTouchListener(null);
    }
  }
}
