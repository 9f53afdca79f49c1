/*
 * Builds a click Observable for a MenuItem, first passing the item and a message to c_2.b, and
 * using a_2.c as the predicate.
 */
package app.rxbinding;

import android.view.MenuItem;

import io.reactivex.rxjava3.core.Observable;

import app.predicate.a_2;
import app.predicate.c_2;

public abstract class MenuItemClicks {

  public static Observable clicks(MenuItem menuItem) {
    c_2.b(menuItem, "menuItem == null");
    return new MenuItemClickObservable(menuItem, a_2.c);
  }
}
