/*
 * Abstract base for a binding that exposes four views of an avatar layout as final public fields:
 * an AvatarView, a divider, a name text and a detail text. A concrete subclass finds the views and
 * passes them in. The constructor forwards the binding component, root and local field count to
 * ViewDataBinding and stores each view.
 */
package app.binding3;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.view.AvatarView;

public abstract class AvatarContentBinding extends ViewDataBinding {
  @NonNull
  public final AvatarView avatar;

  @NonNull
  public final View divider;

  @NonNull
  public final AppCompatTextView nameView;

  @NonNull
  public final AppCompatTextView detailView;

  @SuppressWarnings({"unchecked", "deprecation"})
  public AvatarContentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AvatarView avatar, View divider, AppCompatTextView nameView, AppCompatTextView detailView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avatar = avatar;
    this.divider = divider;
    this.nameView = nameView;
    this.detailView = detailView;
  }
}
