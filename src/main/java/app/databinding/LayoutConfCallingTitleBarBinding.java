/*
 * Wraps a title bar LinearLayout that holds a close icon and a title text. bind looks for the two
 * children in order. If both are found it returns the binding; otherwise it reports the first
 * missing one by resource name and throws.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenrimex.cyvabex.R;

/**
 * View binding of a group of views that a screen includes; its callers read these children.
 */
public final class LayoutConfCallingTitleBarBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppCompatImageView ivClose;

    @NonNull
    public final AppCompatTextView tvTitle;

    private LayoutConfCallingTitleBarBinding(@NonNull LinearLayout rootView, @NonNull AppCompatImageView ivClose, @NonNull AppCompatTextView tvTitle) {
        this.rootView = rootView;
        this.ivClose = ivClose;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutConfCallingTitleBarBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The close icon is checked first, so a layout missing both views reports ivClose and
            // never looks up tvTitle.
            id = R.id.ivClose;
            AppCompatImageView ivClose = ViewBindings.findChildViewById(rootView, id);
            if (ivClose == null) {
                break missingId;
            }
            id = R.id.tvTitle;
            AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }
            // Casting rootView to LinearLayout throws ClassCastException if the layout's root is a
            // different view type.
            return new LayoutConfCallingTitleBarBinding((LinearLayout) rootView, ivClose, tvTitle);
        }
        // Reached only by a break; id still holds the lookup that returned null, and that id
        // becomes the message text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
