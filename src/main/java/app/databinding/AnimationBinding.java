/*
 * The abstract base of a binding that holds four views. A concrete subclass finds the views in the
 * inflated layout and passes them to the constructor. The fields are set once there and never
 * change afterwards.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.emoji.widget.EmojiAppCompatTextView;

import com.airbnb.lottie.LottieAnimationView;

/**
 * Views and variables of the layout that ChatReplyInBinding binds; the concrete binding passes
 * every view to this constructor.
 */
public abstract class AnimationBinding extends ViewDataBinding {

    @NonNull
    public final FrameLayout contentContainer;

    @NonNull
    public final LottieAnimationView lottieView;

    @NonNull
    public final EmojiAppCompatTextView emojiText;

    @NonNull
    public final ConstraintLayout rootLayout;

    public AnimationBinding(Object _bindingComponent, View _root, int _localFieldCount,
            FrameLayout contentContainer, LottieAnimationView lottieView,
            EmojiAppCompatTextView emojiText, ConstraintLayout rootLayout) {
        // ViewDataBinding is given the number of observable fields the subclass watches, so it can
        // size its tracking.
        super(_bindingComponent, _root, _localFieldCount);
        this.contentContainer = contentContainer;
        this.lottieView = lottieView;
        this.emojiText = emojiText;
        this.rootLayout = rootLayout;
    }
}
