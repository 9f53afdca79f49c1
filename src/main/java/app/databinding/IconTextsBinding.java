/*
 * Abstract holder for an icon with two text views, storing each reference once in the constructor
 * after ViewDataBinding receives the binding component, root view and observable field count.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

public abstract class IconTextsBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final TextView secondText;

  public IconTextsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView icon, TextView firstText, TextView secondText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.firstText = firstText;
    this.secondText = secondText;
  }
}
