package app.rxbinding;

import android.view.MenuItem;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.internal.functions.Functions;

import java.util.Objects;

public abstract class MenuItemClicks {

  /**
   * A null menuItem is rejected here with the given message. Every click passes the filter.
   */
  public static Observable clicks(MenuItem menuItem) {
    Objects.requireNonNull(menuItem, "menuItem == null");
    return new MenuItemClickObservable(menuItem, Functions.alwaysTrue());
  }
}
