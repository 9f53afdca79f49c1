/*
 * Holds references to the views of one contact item layout: an avatar, a badge text, three cards,
 * three icons and five text labels. A subclass passes them in once through the constructor, and
 * the final fields keep them for the binding's lifetime.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.VectorCompatTextView;

public abstract class ContactItemBinding2 extends ViewDataBinding {

    public final AvatarView avatar;

    public final VectorCompatTextView badgeText;

    public final CardView cardOne;

    public final CardView cardThree;

    public final CardView cardTwo;

    public final AppCompatImageView iconOne;

    public final AppCompatImageView iconThree;

    public final AppCompatImageView iconTwo;

    public final TextView labelFive;

    public final TextView labelFour;

    public final TextView labelOne;

    public final TextView labelThree;

    public final TextView labelTwo;

    /**
     * Arguments are positional: icons, avatar, cards, badge text, then labels one to five.
     * Swapping two arguments of the same type still compiles but binds the wrong views.
     */
    public ContactItemBinding2(Object _bindingComponent, View _root, int _localFieldCount, AppCompatImageView iconOne,
            AppCompatImageView iconTwo, AppCompatImageView iconThree, AvatarView avatar, CardView cardOne, CardView cardTwo,
            CardView cardThree, VectorCompatTextView badgeText, TextView labelOne, TextView labelTwo, TextView labelThree,
            TextView labelFour, TextView labelFive
    ) {
        super(_bindingComponent, _root, _localFieldCount);

        this.iconOne = iconOne;
        this.iconTwo = iconTwo;
        this.iconThree = iconThree;
        this.avatar = avatar;
        this.cardOne = cardOne;
        this.cardTwo = cardTwo;
        this.cardThree = cardThree;
        this.badgeText = badgeText;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.labelFour = labelFour;
        this.labelFive = labelFive;

    }

}
