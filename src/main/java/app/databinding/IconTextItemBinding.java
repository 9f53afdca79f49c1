/*
 * Binds an icon-and-text row without data binding. bind looks up the icon and text views under the
 * given root, reuses the root itself as the content layout and returns a binding that holds all
 * four references, while getRoot returns that same LinearLayout.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenrimex.cyvabex.view.VectorCompatTextView;

import app.res.ViewIds;

public final class IconTextItemBinding implements ViewBinding {
  public final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView iconView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final VectorCompatTextView textView;

  public IconTextItemBinding(@NonNull LinearLayout rootView, @NonNull AppCompatImageView iconView,
      @NonNull LinearLayout contentLayout, @NonNull VectorCompatTextView textView) {
    this.rootView = rootView;
    this.iconView = iconView;
    this.contentLayout = contentLayout;
    this.textView = textView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IconTextItemBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup leaves the labelled block with id still holding the id it searched for,
    // which the code after the block turns into a resource name.
    missingId: {
      id = ViewIds.iconView;
      AppCompatImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      // The root doubles as the content layout, so the root passed in must be a LinearLayout or
      // this cast throws ClassCastException.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = ViewIds.textView;
      VectorCompatTextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      return new IconTextItemBinding((LinearLayout) rootView, iconView, contentLayout, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException naming the resource, for example
    // "Missing required view with ID: " followed by the text view's resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
