/*
 * Wraps a FrameLayout add button made of a background view and an icon. bind looks up both
 * children by id, returns the binding when both exist, and throws with the resource name of the
 * first one missing.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenrimex.cyvabex.R;

/**
 * View binding of a group of views that a screen includes; its callers read these children.
 */
public final class LayoutMomentPublishAddBinding implements ViewBinding {

    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final View btnAddBackground;

    @NonNull
    public final AppCompatImageView btnAddIcon;

    private LayoutMomentPublishAddBinding(@NonNull FrameLayout rootView, @NonNull View btnAddBackground, @NonNull AppCompatImageView btnAddIcon) {
        this.rootView = rootView;
        this.btnAddBackground = btnAddBackground;
        this.btnAddIcon = btnAddIcon;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutMomentPublishAddBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.btnAddBackground;
            // The background is found as a plain View because its field is declared View, so any
            // view type with this id passes.
            View btnAddBackground = ViewBindings.findChildViewById(rootView, id);
            if (btnAddBackground == null) {
                break missingId;
            }
            id = R.id.btnAddIcon;
            AppCompatImageView btnAddIcon = ViewBindings.findChildViewById(rootView, id);
            if (btnAddIcon == null) {
                break missingId;
            }
            // Reached only when both lookups succeed; casting rootView to FrameLayout throws
            // ClassCastException if the root is another type.
            return new LayoutMomentPublishAddBinding((FrameLayout) rootView, btnAddBackground, btnAddIcon);
        }
        // After a break, id holds whichever lookup failed. For example, if the background is found
        // but the icon is not, the message names btnAddIcon.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
