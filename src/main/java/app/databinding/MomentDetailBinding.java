/*
 * Abstract data binding for a moment detail screen that holds its frame container, keyboard,
 * recycler list, swipe refresh layout and toolbar. All five are marked non-null and are only
 * assigned in the constructor, so a concrete subclass must find each view and pass it in along
 * with the count of observed local fields.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.JTMomentDetailSwipeRefreshLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.zenrimex.cyvabex.view.JTKeyboard;
import com.zenrimex.cyvabex.view.JTRecyclerView;

public abstract class MomentDetailBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final JTKeyboard keyboard;

  @NonNull
  public final JTRecyclerView recyclerView;

  @NonNull
  public final JTMomentDetailSwipeRefreshLayout swipeRefresh;

  @NonNull
  public final MaterialToolbar toolbar;

  public MomentDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout container, JTKeyboard keyboard, JTRecyclerView recyclerView,
      JTMomentDetailSwipeRefreshLayout swipeRefresh, MaterialToolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
    this.keyboard = keyboard;
    this.recyclerView = recyclerView;
    this.swipeRefresh = swipeRefresh;
    this.toolbar = toolbar;
  }
}
