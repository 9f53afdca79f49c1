/*
 * Abstract data binding for a layout with a toolbar, a RecyclerView and an optional included image
 * group; the concrete subclass finds the views and passes them in. includedBinding may be null
 * when the layout has no such group, while the other two views are required.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;

public abstract class IncludedListToolbarBinding extends ViewDataBinding {
  @Nullable
  public final QuadImageViewBinding includedBinding;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final MaterialToolbar toolbar;

  public IncludedListToolbarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      QuadImageViewBinding includedBinding, RecyclerView recyclerView, MaterialToolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.includedBinding = includedBinding;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }
}
