/*
 * Keeps, as final public fields, the views of a chat message row: a card holding an image, an
 * animation view and two text views, inside two constraint layouts. A concrete subclass looks the
 * views up and passes them in, and this constructor stores each one after the base class has been
 * set up.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;

/**
 * Views and variables of the layout that ChatPeerMessageBinding binds; the concrete binding passes
 * every view to this constructor.
 */
public abstract class ChatBindingBase extends ViewDataBinding {

    @NonNull
    public final ConstraintLayout messageContent;

    @NonNull
    public final CardView messageCard;

    @NonNull
    public final AppCompatImageView messageImage;

    @NonNull
    public final LottieAnimationView messageAnimation;

    @NonNull
    public final AppCompatTextView messageInfoText;

    @NonNull
    public final AppCompatTextView messageText;

    @NonNull
    public final ConstraintLayout rootLayout;

    /**
     * messageContent and rootLayout share the ConstraintLayout type, as do messageInfoText and
     * messageText, so a caller that swaps either pair compiles but binds the wrong view.
     */
    public ChatBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
            ConstraintLayout messageContent, CardView messageCard, AppCompatImageView messageImage,
            LottieAnimationView messageAnimation, AppCompatTextView messageInfoText,
            AppCompatTextView messageText, ConstraintLayout rootLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.messageContent = messageContent;
        this.messageCard = messageCard;
        this.messageImage = messageImage;
        this.messageAnimation = messageAnimation;
        this.messageInfoText = messageInfoText;
        this.messageText = messageText;
        this.rootLayout = rootLayout;
    }
}
