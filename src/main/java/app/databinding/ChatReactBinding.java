/*
 * Finds the single reaction layout under a given root view and wraps both in one object. bind
 * throws a NullPointerException naming the missing view's resource when that child is absent.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res.ViewIds;

import com.zenrimex.cyvabex.im.view.ChatReactFlexboxLayout;

public final class ChatReactBinding implements ViewBinding {
    @NonNull
    public final View rootView;

    @NonNull
    public final ChatReactFlexboxLayout reactLayout;

    public ChatReactBinding(@NonNull View rootView, @NonNull ChatReactFlexboxLayout reactLayout) {
        this.rootView = rootView;
        this.reactLayout = reactLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    public static ChatReactBinding bind(@NonNull View rootView) {
        int id;
        // The labelled block lets the not-found path break out to one shared error, with id still
        // holding the looked-up view id.
        missingId: {
            id = ViewIds.reactLayout;
            ChatReactFlexboxLayout reactLayout = ViewBindings.findChildViewById(rootView, id);
            if (reactLayout == null) {
                break missingId;
            }

            return new ChatReactBinding(rootView, reactLayout);
        }
        // getResourceName turns the int id into its resource name so the message says which view
        // is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
