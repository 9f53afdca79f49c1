/*
 * Abstract holder for a main screen's views: two floating action buttons, a FrameLayout, a
 * CoordinatorLayout, a ConstraintLayout, a MaterialToolbar, three text views and a divider, each
 * set once through the constructor by a subclass.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public abstract class MainScreenBinding extends ViewDataBinding {
  @NonNull
  public final FloatingActionButton fabPrimary;

  @NonNull
  public final FloatingActionButton fabSecondary;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final AppCompatTextView subtitleText;

  @NonNull
  public final AppCompatTextView footerText;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final View divider;

  @NonNull
  public final ConstraintLayout constraintLayout;

  /**
   * The parameters follow a different order from the field declarations, and subclasses must pass
   * views in this order. Because the two buttons share a type, as do the three text views, a swap
   * still compiles but wires the wrong view to a field.
   */
  public MainScreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FloatingActionButton fabPrimary, FloatingActionButton fabSecondary, FrameLayout frameLayout,
      View divider, CoordinatorLayout coordinatorLayout, ConstraintLayout constraintLayout,
      MaterialToolbar toolbar, AppCompatTextView titleText, AppCompatTextView subtitleText,
      AppCompatTextView footerText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fabPrimary = fabPrimary;
    this.fabSecondary = fabSecondary;
    this.frameLayout = frameLayout;
    this.divider = divider;
    this.coordinatorLayout = coordinatorLayout;
    this.constraintLayout = constraintLayout;
    this.toolbar = toolbar;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.footerText = footerText;
  }
}
