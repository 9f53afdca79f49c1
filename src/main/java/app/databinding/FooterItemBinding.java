package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * View binding of a view that a chat row includes through a binding tag; the row reads none of its
 * children, so it holds the included root alone.
 */
public final class FooterItemBinding implements ViewBinding {

    @NonNull
    private final View rootView;

    private FooterItemBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FooterItemBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new FooterItemBinding(rootView);
    }
}
