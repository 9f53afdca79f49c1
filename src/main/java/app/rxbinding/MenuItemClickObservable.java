package app.rxbinding;

import android.view.MenuItem;

import qk.l;
import qk.q_2;

import rk.a_2;

import app.predicate.b_2;
import app.predicate.c_2;

import wk.i_2;

public final class MenuItemClickObservable extends l {

  public final MenuItem menuItem;
  public final i_2 predicate;

  public MenuItemClickObservable(MenuItem menuItem, i_2 predicate) {
    this.menuItem = menuItem;
    this.predicate = predicate;
  }

  /**
   * Nothing is registered when c_2.a(observer) returns false. The observer receives the listener
   * through onSubscribe before the listener is attached to the item.
   */
  @Override public void i1(q_2 observer) {
    if (!c_2.a(observer)) {
      return;
    }

    MenuItemClickListener listener = new MenuItemClickListener(menuItem, predicate, observer);
    observer.onSubscribe(listener);
    menuItem.setOnMenuItemClickListener(listener);
  }

  public static final class MenuItemClickListener extends a_2 implements MenuItem.OnMenuItemClickListener {
    public final MenuItem menuItem;
    public final i_2 predicate;
    public final q_2 observer;

    public MenuItemClickListener(MenuItem menuItem, i_2 predicate, q_2 observer) {
      this.menuItem = menuItem;
      this.predicate = predicate;
      this.observer = observer;
    }

    /**
     * A click counts as consumed only when the predicate accepts the item. If the predicate
     * throws, the exception goes to onError, the listener is disposed and false is returned.
     */
    @Override public boolean onMenuItemClick(MenuItem item) {
      if (!c()) {
        try {
          if (predicate.test(menuItem)) {
            observer.b(b_2.INSTANCE);
            return true;
          }
        } catch (Exception e) {
          observer.onError(e);
          dispose();
        }
      }
      return false;
    }

    /**
     * Clearing the item's click listener also removes any listener set on the item after this one.
     */
    @Override public void j() {
      menuItem.setOnMenuItemClickListener(null);
    }
  }
}
