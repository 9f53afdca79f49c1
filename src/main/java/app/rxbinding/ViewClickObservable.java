/*
 * Emits Unit for each click on a View while subscribed. The listener object is both the
 * subscriber's Disposable and the view's OnClickListener, and disposing it clears the view's click
 * listener.
 */
package app.rxbinding;

import android.view.View;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;

import kotlin.Unit;

public final class ViewClickObservable extends Observable {
  public final View view;

  public ViewClickObservable(View view) {
    this.view = view;
  }

  @Override public void subscribeActual(Observer observer) {
    if (!com.jakewharton.rxbinding4.internal.Preconditions.checkMainThread(observer)) {
      return;
    }

    ViewClickListener listener = new ViewClickListener(view, observer);
    // onSubscribe runs before the listener is attached, so the observer already holds a handle it
    // can dispose before any click arrives.
    observer.onSubscribe(listener);
    view.setOnClickListener(listener);
  }

  public static final class ViewClickListener extends io.reactivex.rxjava3.android.MainThreadDisposable implements View.OnClickListener {
    public final View view;
    public final Observer observer;

    public ViewClickListener(View view, Observer observer) {
      this.view = view;
      this.observer = observer;
    }

    @Override
    public void onClick(View v) {
      // Clicks that arrive after disposal are dropped.
      if (!isDisposed()) {
        observer.onNext(Unit.INSTANCE);
      }
    }

    @Override public void onDispose() {
      view.setOnClickListener(null);
    }
  }
}
