/*
 * View binding for a layout holding a progress wheel: bind looks up the wheel under the given root
 * by its id and wraps both views, and getRoot returns the root as passed in.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res.ViewIds;

import com.pnikosis.materialishprogress.ProgressWheel;

public final class ProgressWheelBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final ProgressWheel wheel;

  public ProgressWheelBinding(@NonNull View rootView, @NonNull ProgressWheel wheel) {
    this.rootView = rootView;
    this.wheel = wheel;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressWheelBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets a failed lookup fall through to one shared error path, which reports
    // the missing view by its resource name in a NullPointerException.
    missingId: {
      id = ViewIds.cd;
      ProgressWheel wheel = ViewBindings.findChildViewById(rootView, id);
      if (wheel == null) {
        break missingId;
      }

      return new ProgressWheelBinding(rootView, wheel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
