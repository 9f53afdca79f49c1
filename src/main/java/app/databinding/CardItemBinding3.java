/*
 * Abstract data-binding base for a card item that exposes a CardView, an image, three text views
 * and a root ConstraintLayout as public final fields. A generated subclass passes in the views it
 * has already found. The constructor forwards the binding component, root and local field count to
 * ViewDataBinding and then stores each view.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class CardItemBinding3 extends ViewDataBinding {

    public final CardView card;

    public final AppCompatImageView imageView;

    public final AppCompatTextView titleText;

    public final AppCompatTextView subtitleText;

    public final AppCompatTextView valueText;

    public final ConstraintLayout rootLayout;

    /**
     * _localFieldCount is the number of observable fields the subclass tracks; it goes straight to
     * ViewDataBinding.
     */
    public CardItemBinding3(Object _bindingComponent, View _root, int _localFieldCount
        , CardView card, AppCompatImageView imageView, AppCompatTextView titleText
        , AppCompatTextView subtitleText, AppCompatTextView valueText
        , ConstraintLayout rootLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.card = card;
        this.imageView = imageView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.valueText = valueText;
        this.rootLayout = rootLayout;
    }

    
}
