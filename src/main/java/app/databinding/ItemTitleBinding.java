/*
 * Wraps a root view and its title TextView as a ViewBinding; bind finds the title by id and builds
 * the pair.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res.ViewIds;

public final class ItemTitleBinding implements ViewBinding {
    public final View rootView;

    public final TextView title;

    public ItemTitleBinding(View rootView, TextView title) {
        this.rootView = rootView;
        this.title = title;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /**
     * Searches the root's children for the title id; if none is found, throws NullPointerException
     * with that id's resource name, so a layout that lacks the view fails at bind time instead of
     * at first use.
     */
    public static ItemTitleBinding bind(View rootView) {
        int viewId = ViewIds.itemTitle;
        TextView title;
        title = ViewBindings.findChildViewById(rootView, viewId);
        if (title == null) {
            final String missingId;
            missingId = rootView.getResources().getResourceName(viewId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new ItemTitleBinding(rootView, title);
    }
}
