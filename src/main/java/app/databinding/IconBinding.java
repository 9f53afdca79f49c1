/*
 * Wraps a layout whose one required child is an image view with id icon_view. bind finds that view
 * under the given root and builds the binding, or throws if it is absent.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res.ViewIds;

public final class IconBinding implements ViewBinding {
    @NonNull
    public final View rootView;
    @NonNull
    public final AppCompatImageView iconView;
    public IconBinding(@NonNull View rootView, @NonNull AppCompatImageView iconView) {
        this.rootView = rootView;
        this.iconView = iconView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static IconBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block lets a missing view skip the return and reach the shared error path,
        // where id still holds the id that was not found.
        missingId: {
            id = ViewIds.icon_view;
            AppCompatImageView iconView = ViewBindings.findChildViewById(rootView, id);
            if (iconView == null) {
                break missingId;
            }

            return new IconBinding(rootView, iconView);
        }
        // The resource name in the message tells which id was missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
