/*
 * Holds final references to a profile row's views (outer container, icon, title and value text
 * views, and root layout) for a subclass to bind.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class ProfileItemBinding extends ViewDataBinding {
  public final ConstraintLayout container;

  public final AppCompatImageView icon;

  public final AppCompatTextView itemTitle;

  public final AppCompatTextView itemValue;

  public final ConstraintLayout rootLayout;

  /**
   * Passes the setup values to ViewDataBinding and then stores each view; all fields are final, so
   * every view has to be provided by the caller.
   */
  public ProfileItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout container, AppCompatImageView icon, AppCompatTextView itemTitle,
      AppCompatTextView itemValue, ConstraintLayout rootLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
    this.icon = icon;
    this.itemTitle = itemTitle;
    this.itemValue = itemValue;
    this.rootLayout = rootLayout;
  }
}
