/*
 * Abstract data binding for a form with an edit text, a Switch, a status text view and a toolbar
 * inside a LinearLayout container. Every view is required and stored once by the constructor; the
 * field count goes to ViewDataBinding, and finding the views is left to a concrete subclass.
 */
package app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

public abstract class SwitchFormBinding extends ViewDataBinding {
  @NonNull
  public final EditText inputText;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final android.widget.Switch switchView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView statusText;

  public SwitchFormBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText inputText, LinearLayout container, android.widget.Switch switchView,
      Toolbar toolbar, TextView statusText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.inputText = inputText;
    this.container = container;
    this.switchView = switchView;
    this.toolbar = toolbar;
    this.statusText = statusText;
  }
}
