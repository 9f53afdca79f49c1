package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * View binding of a view that a chat row includes through a binding tag; the row reads none of its
 * children, so it holds the included root alone.
 */
public final class MessageExtraInclude implements ViewBinding {

    @NonNull
    private final View rootView;

    private MessageExtraInclude(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static MessageExtraInclude bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new MessageExtraInclude(rootView);
    }
}
