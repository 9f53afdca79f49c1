/*
 * Declares the views of a profile list item as an abstract data binding base: header background
 * and image, several text lines, a rating bar, an icon, an emoji-capable content text and a
 * constraint Group. A concrete subclass finds each view in the inflated tree and passes it to the
 * constructor. The constructor forwards the binding component, root and local field count to
 * ViewDataBinding and stores the views in final fields that callers read directly.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.ViewDataBinding;
import androidx.emoji.widget.EmojiAppCompatTextView;

/**
 * Views and variables of the layout that ProfileItemBinding2 binds; the concrete binding passes
 * every view to this constructor.
 */
public abstract class ProfileItemBindingBase extends ViewDataBinding {

    /**
     * An emoji-capable text view, so the content can show emoji that the platform font may lack.
     */
    @NonNull
    public final EmojiAppCompatTextView contentText;

    /**
     * A ConstraintLayout Group applies one visibility to every view it references, so toggling it
     * shows or hides them together.
     */
    @NonNull
    public final Group contentGroup;

    @NonNull
    public final AppCompatImageView iconImage;

    @NonNull
    public final AppCompatRatingBar ratingBar;

    /**
     * Typed as plain View, so only View methods apply without a cast.
     */
    @NonNull
    public final View headerBackground;

    @NonNull
    public final AppCompatImageView headerImage;

    @NonNull
    public final AppCompatTextView statusText;

    @NonNull
    public final AppCompatTextView nameText;

    @NonNull
    public final AppCompatTextView subtitleText;

    @NonNull
    public final AppCompatTextView titleText;

    public ProfileItemBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
            EmojiAppCompatTextView contentText, Group contentGroup, AppCompatImageView iconImage,
            AppCompatRatingBar ratingBar, View headerBackground, AppCompatImageView headerImage,
            AppCompatTextView statusText, AppCompatTextView nameText,
            AppCompatTextView subtitleText, AppCompatTextView titleText) {
        // Must run first; ViewDataBinding records the root and sizes its listener store from
        // _localFieldCount.
        super(_bindingComponent, _root, _localFieldCount);
        this.contentText = contentText;
        this.contentGroup = contentGroup;
        this.iconImage = iconImage;
        this.ratingBar = ratingBar;
        this.headerBackground = headerBackground;
        this.headerImage = headerImage;
        this.statusText = statusText;
        this.nameText = nameText;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
    }
}
