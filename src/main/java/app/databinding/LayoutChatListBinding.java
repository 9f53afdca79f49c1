/*
 * Wraps an included FrameLayout and its child listContainer. bind checks for the child, builds the
 * binding, and throws if the child is missing.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenrimex.cyvabex.R;

/**
 * View binding of a group of views that a screen includes; its callers read these children.
 */
public final class LayoutChatListBinding implements ViewBinding {

    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout listContainer;

    private LayoutChatListBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout listContainer) {
        this.rootView = rootView;
        this.listContainer = listContainer;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutChatListBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // id is set before the lookup, so after a break it names the view that was not found.
            id = R.id.listContainer;
            FrameLayout listContainer = ViewBindings.findChildViewById(rootView, id);
            if (listContainer == null) {
                break missingId;
            }
            return new LayoutChatListBinding((FrameLayout) rootView, listContainer);
        }
        // getResourceName returns the package:type/entry form of the id, so the exception message
        // names the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
