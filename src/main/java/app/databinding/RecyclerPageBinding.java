/*
 * Holds a list page's root layout, frame, RecyclerView, button bar and toolbar as public final
 * fields; the constructor assigns each one once and passes the binding component, root and local
 * field count to ViewDataBinding.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cyvabex.view.JTConstraintLayout;

public abstract class RecyclerPageBinding extends ViewDataBinding {
  @NonNull
  public final JTConstraintLayout rootLayout;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LinearLayout buttonBar;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Values are kept exactly as given, so a subclass must pass views matching these types and
   * positions.
   */
  public RecyclerPageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      JTConstraintLayout rootLayout, FrameLayout frameLayout, RecyclerView recyclerView,
      LinearLayout buttonBar, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.frameLayout = frameLayout;
    this.recyclerView = recyclerView;
    this.buttonBar = buttonBar;
    this.toolbar = toolbar;
  }
}
