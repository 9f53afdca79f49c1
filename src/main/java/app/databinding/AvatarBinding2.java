/*
 * Wraps an inflated view tree in a typed holder: bind looks up the AvatarView child by
 * ViewIds.avatar under the given root, and getRoot later returns that same root. If the child is
 * missing, bind throws instead of returning a holder with a null field.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenrimex.cyvabex.view.AvatarView;

import app.res.ViewIds;

public final class AvatarBinding2 implements ViewBinding {

    @NonNull
    public final View rootView;

    public final AvatarView avatarView;

    public AvatarBinding2(@NonNull View rootView, @NonNull AvatarView avatarView) {
        this.rootView = rootView;
        this.avatarView = avatarView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static AvatarBinding2 bind(@NonNull View rootView) {
        int id;
        // The labelled block lets a failed lookup skip the return and fall through to the error
        // path, with id still holding the id that was searched for.
        missingId: {
            id = ViewIds.avatar;
            AvatarView avatarView = (AvatarView) ViewBindings.findChildViewById(rootView, id);
            if (avatarView == null) {
                break missingId;
            }

            return new AvatarBinding2(rootView, avatarView);
        }
        // getResourceName turns the numeric id into its resource name, so the exception message
        // names the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
