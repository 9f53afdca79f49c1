/*
 * Holds final references to fifteen views of a profile card layout: an avatar, a constraint
 * barrier, a horizontal scroller, an icon, four cards, six text views and a plain top view. A
 * subclass maps the layout and hands each view to the constructor, which forwards the component,
 * root and observable-field count to ViewDataBinding and stores the views unchanged. Callers then
 * reach them as typed fields rather than by id lookups.
 */
package app.binding3;

import android.view.View;
import android.widget.HorizontalScrollView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;
import com.zenrimex.cyvabex.view.AvatarView;

/**
 * Views and variables of the layout that ProfileCardBinding binds; the concrete binding passes
 * every view to this constructor.
 */
public abstract class ProfileContentBinding extends ViewDataBinding {

    @NonNull
    public final AvatarView avatar;

    /**
     * A ConstraintLayout Barrier draws nothing; it only gives other views an edge to align to,
     * taken from the views it references.
     */
    @NonNull
    public final Barrier avatarBarrier;

    @NonNull
    public final HorizontalScrollView cardScroll;

    @NonNull
    public final AppCompatImageView profileIcon;

    @NonNull
    public final MaterialCardView thirdCard;

    @NonNull
    public final AppCompatTextView thirdCardText;

    @NonNull
    public final MaterialCardView fourthCard;

    @NonNull
    public final AppCompatTextView fourthCardText;

    /**
     * Unlike the first, third and fourth cards, this card has no text view field of its own.
     */
    @NonNull
    public final MaterialCardView secondCard;

    @NonNull
    public final MaterialCardView firstCard;

    @NonNull
    public final AppCompatTextView firstCardText;

    @NonNull
    public final AppCompatTextView profileLabel;

    @NonNull
    public final AppCompatTextView nameText;

    @NonNull
    public final AppCompatTextView profileDetailText;

    /**
     * Typed as a plain View, so only View methods are available on it without a cast.
     */
    @NonNull
    public final View profileTopView;

    /**
     * The cards arrive in the order third, fourth, second, first, with texts interleaved, so a
     * subclass must follow this signature and not the numbering. Same-typed neighbours, such as
     * two MaterialCardViews, compile fine when swapped and end up in the wrong fields.
     */
    public ProfileContentBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AvatarView avatar, Barrier avatarBarrier, HorizontalScrollView cardScroll,
            AppCompatImageView profileIcon, MaterialCardView thirdCard,
            AppCompatTextView thirdCardText, MaterialCardView fourthCard,
            AppCompatTextView fourthCardText, MaterialCardView secondCard,
            MaterialCardView firstCard, AppCompatTextView firstCardText,
            AppCompatTextView profileLabel, AppCompatTextView nameText,
            AppCompatTextView profileDetailText, View profileTopView) {
        // _bindingComponent is typed Object and passed through as is; _localFieldCount sizes
        // ViewDataBinding's tracking of the subclass's observables.
        super(_bindingComponent, _root, _localFieldCount);
        this.avatar = avatar;
        this.avatarBarrier = avatarBarrier;
        this.cardScroll = cardScroll;
        this.profileIcon = profileIcon;
        this.thirdCard = thirdCard;
        this.thirdCardText = thirdCardText;
        this.fourthCard = fourthCard;
        this.fourthCardText = fourthCardText;
        this.secondCard = secondCard;
        this.firstCard = firstCard;
        this.firstCardText = firstCardText;
        this.profileLabel = profileLabel;
        this.nameText = nameText;
        this.profileDetailText = profileDetailText;
        this.profileTopView = profileTopView;
    }
}
