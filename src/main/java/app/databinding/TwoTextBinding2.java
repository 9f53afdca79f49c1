/*
 * Wraps a LinearLayout with a title and a detail text view. bind looks up the title first, then
 * the detail, and returns a binding only when both exist; the first missing one ends the labeled
 * block, and its resource name goes into the thrown NullPointerException.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res.ViewIds;

public final class TwoTextBinding2 implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView detailText;

  public TwoTextBinding2(@NonNull LinearLayout rootView, @NonNull TextView titleText,
      @NonNull TextView detailText) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.detailText = detailText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TwoTextBinding2 bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ViewIds.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.detailText;
        TextView detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

        // Casting the root to LinearLayout throws ClassCastException if the root is of another
        // type.
        return new TwoTextBinding2((LinearLayout) rootView, titleText, detailText);
    }
    // If the title is found but the detail is not, id still equals ViewIds.detailText here, so the
    // message names the detail view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
