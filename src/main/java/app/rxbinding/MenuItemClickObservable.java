/*
 * Turns clicks on one menu item into an observable stream. Subscribing on the main thread installs
 * a listener that emits Unit for clicks the predicate accepts. Disposing the subscription removes
 * the item's click listener.
 */
package app.rxbinding;

import android.view.MenuItem;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;

import io.reactivex.rxjava3.android.MainThreadDisposable;

import kotlin.Unit;
import com.jakewharton.rxbinding4.internal.Preconditions;

import io.reactivex.rxjava3.functions.Predicate;

public final class MenuItemClickObservable extends Observable {

  public final MenuItem menuItem;
  public final Predicate predicate;

  public MenuItemClickObservable(MenuItem menuItem, Predicate predicate) {
    this.menuItem = menuItem;
    this.predicate = predicate;
  }

  /**
   * Nothing is registered when checkMainThread(observer) returns false. The observer receives the listener
   * through onSubscribe before the listener is attached to the item.
   */
  @Override public void subscribeActual(Observer observer) {
    if (!Preconditions.checkMainThread(observer)) {
      return;
    }

    MenuItemClickListener listener = new MenuItemClickListener(menuItem, predicate, observer);
    observer.onSubscribe(listener);
    menuItem.setOnMenuItemClickListener(listener);
  }

  /**
   * Acts as both the item's click listener and the observer's disposable, so disposing it stops
   * emissions and detaches it from the item.
   */
  public static final class MenuItemClickListener extends MainThreadDisposable implements MenuItem.OnMenuItemClickListener {
    public final MenuItem menuItem;
    public final Predicate predicate;
    public final Observer observer;

    public MenuItemClickListener(MenuItem menuItem, Predicate predicate, Observer observer) {
      this.menuItem = menuItem;
      this.predicate = predicate;
      this.observer = observer;
    }

    @Override public boolean onMenuItemClick(MenuItem item) {
      if (!isDisposed()) {
        try {
          // The predicate is given the stored item, not the click argument; acceptance emits Unit
          // and consumes the click.
          if (predicate.test(menuItem)) {
            observer.onNext(Unit.INSTANCE);
            return true;
          }
        } catch (Throwable e) {
          // A throwing predicate ends the stream with that error and detaches the listener, and
          // the click is reported as not handled.
          observer.onError(e);
          dispose();
        }
      }
      // Returning false for disposed listeners and rejected clicks lets the item's normal click
      // handling go on.
      return false;
    }

    @Override public void onDispose() {
      // MainThreadDisposable runs this on the main thread even when disposal happens elsewhere.
      menuItem.setOnMenuItemClickListener(null);
    }
  }
}
