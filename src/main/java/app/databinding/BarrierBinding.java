/*
 * Pairs a root view with its required Barrier child: bind finds the child by id under the root and
 * returns the binding, or throws NullPointerException naming the missing resource, so a returned
 * binding never holds a null barrier.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res.ViewIds;

public final class BarrierBinding implements ViewBinding {
    @NonNull
  public final Barrier barrier;

    @NonNull
    public final View rootView;

  public BarrierBinding(@NonNull View rootView, @NonNull Barrier barrier) {
    this.rootView = rootView;
      this.barrier = barrier;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static BarrierBinding bind(@NonNull View rootView) {
    int id;

      id = ViewIds.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      // The id is turned into its resource name only on this failure path, to name the missing
      // view.
      if (barrier == null) {
          String missingId = rootView.getResources().getResourceName(id);
          throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }


      return new BarrierBinding(rootView, barrier);
  }

}
