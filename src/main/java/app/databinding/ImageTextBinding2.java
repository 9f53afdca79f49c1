/*
 * Abstract base keeping an icon and a label as final non-null fields. They are assigned once in
 * the constructor, after ViewDataBinding is initialised with the given component, root and field
 * count.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

public abstract class ImageTextBinding2 extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final TextView label;

  public ImageTextBinding2(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView icon, TextView label) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.label = label;
  }
}
