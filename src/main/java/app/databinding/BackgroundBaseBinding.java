/*
 * Holds final references to seven views of one layout: a root ConstraintLayout, a Group, three
 * AppCompatImageViews, a Space and an EmojiAppCompatTextView. Callers reach these views through
 * the fields instead of looking them up. The subclass supplies each view once, and the fields
 * never change afterwards. ViewDataBinding receives the component, root and observed-field count
 * and does all rebinding.
 */
package app.databinding;

import android.view.View;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.ViewDataBinding;
import androidx.emoji.widget.EmojiAppCompatTextView;

/**
 * Views and variables of the layout that ChatBackgroundBinding binds; the concrete binding passes
 * every view to this constructor.
 */
public abstract class BackgroundBaseBinding extends ViewDataBinding {

    @NonNull
    public final ConstraintLayout container;

    /**
     * A ConstraintLayout Group applies its visibility to every view it references, so changing it
     * overrides visibility set on those views one by one.
     */
    @NonNull
    public final Group group;

    @NonNull
    public final AppCompatImageView firstImage;

    @NonNull
    public final AppCompatImageView secondImage;

    @NonNull
    public final AppCompatImageView thirdImage;

    @NonNull
    public final Space spacer;

    @NonNull
    public final EmojiAppCompatTextView messageText;

    /**
     * Arguments are positional; the three AppCompatImageView parameters share a type, so swapping
     * two compiles yet puts the wrong view in each field.
     */
    public BackgroundBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ConstraintLayout container, Group group, AppCompatImageView firstImage,
            AppCompatImageView secondImage, AppCompatImageView thirdImage, Space spacer,
            EmojiAppCompatTextView messageText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.group = group;
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.thirdImage = thirdImage;
        this.spacer = spacer;
        this.messageText = messageText;
    }
}
