/*
 * Wraps a ConstraintLayout with two image children. bind looks them up by id in order and returns
 * a binding holding all three views, or throws an exception naming the first id not found.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res.ViewIds;

public final class PairIconBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final AppCompatImageView iconFirst;
    @NonNull
    public final AppCompatImageView iconSecond;
    public PairIconBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatImageView iconFirst, @NonNull AppCompatImageView iconSecond) {
        this.rootView = rootView;
        this.iconFirst = iconFirst;
        this.iconSecond = iconSecond;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PairIconBinding bind(@NonNull View rootView) {
        int id;
        // id is reassigned before each lookup, so on a break it names the view that failed. If the
        // first image is missing, the second is never searched.
        missingId: {
            id = ViewIds.icon_view_first;
            AppCompatImageView iconFirst = ViewBindings.findChildViewById(rootView, id);
            if (iconFirst == null) {
                break missingId;
            }

            id = ViewIds.icon_view_second;
            AppCompatImageView iconSecond = ViewBindings.findChildViewById(rootView, id);
            if (iconSecond == null) {
                break missingId;
            }

            // The root is cast without a check; a root that is not a ConstraintLayout raises
            // ClassCastException instead of the missing-view error.
            return new PairIconBinding((ConstraintLayout) rootView, iconFirst, iconSecond);
        }
        // Reached only through a break, with id naming the absent view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
