/*
 * Abstract holder exposing a DoodleLayout and a Toolbar, which a subclass passes once through the
 * constructor along with the root view and local field count.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.doodle.DoodleLayout;

public abstract class DoodleBinding2 extends ViewDataBinding {
  @NonNull
  public final DoodleLayout doodleLayout;

  @NonNull
  public final Toolbar toolbar;

  public DoodleBinding2(Object _bindingComponent, View _root, int _localFieldCount,
      DoodleLayout doodleLayout, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.doodleLayout = doodleLayout;
    this.toolbar = toolbar;
  }
}
