/*
 * Holds, as final public fields, the views of a screen with a toolbar over a content area: four
 * Space views, three images, caption, title, subtitle and body texts, a content layout and a
 * recycler view. The subclass finds every view and passes all fourteen to the constructor, which
 * stores each one once after the base class setup.
 */
package app.databinding;

import android.view.View;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;

/**
 * Views and variables of the layout that ContentToolbarBinding binds; the concrete binding passes
 * every view to this constructor.
 */
public abstract class ContentToolbarBase extends ViewDataBinding {

    @NonNull
    public final Space topSpace;

    @NonNull
    public final Space bottomSpace;

    @NonNull
    public final Space endSpace;

    @NonNull
    public final AppCompatImageView leadingImage;

    @NonNull
    public final AppCompatImageView centerImage;

    @NonNull
    public final AppCompatImageView trailingImage;

    @NonNull
    public final AppCompatTextView captionText;

    @NonNull
    public final TextView textView;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final Space startSpace;

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView titleText;

    /**
     * Many parameters share a type: four Space views, three images and three TextView parameters,
     * with startSpace placed apart from the other spaces near the end. The order here must match
     * the subclass call exactly, because a swap among same-typed arguments compiles and silently
     * binds the wrong view.
     */
    public ContentToolbarBase(Object _bindingComponent, View _root, int _localFieldCount,
            Space topSpace, Space bottomSpace, Space endSpace, AppCompatImageView leadingImage,
            AppCompatImageView centerImage, AppCompatImageView trailingImage,
            AppCompatTextView captionText, TextView textView, ConstraintLayout contentLayout,
            RecyclerView recyclerView, Space startSpace, MaterialToolbar toolbar,
            TextView subtitleText, TextView titleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.topSpace = topSpace;
        this.bottomSpace = bottomSpace;
        this.endSpace = endSpace;
        this.leadingImage = leadingImage;
        this.centerImage = centerImage;
        this.trailingImage = trailingImage;
        this.captionText = captionText;
        this.textView = textView;
        this.contentLayout = contentLayout;
        this.recyclerView = recyclerView;
        this.startSpace = startSpace;
        this.toolbar = toolbar;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
    }
}
