/*
 * Abstract data-binding holder for an icon with three text lines. A subclass passes the image view
 * and the three text views, which are kept in final fields after ViewDataBinding is set up.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

public abstract class IconThreeTextBinding extends ViewDataBinding {

    public final AppCompatImageView iconView;

    public final TextView textOne;

    public final TextView textThree;

    public final TextView textTwo;

    /**
     * The text views are taken in the order one, two, three, not in field declaration order.
     */
    public IconThreeTextBinding(Object _bindingComponent, View _root, int _localFieldCount, AppCompatImageView iconView, TextView textOne, TextView textTwo, TextView textThree) {
        super(_bindingComponent, _root, _localFieldCount);
        this.iconView = iconView;
        this.textOne = textOne;
        this.textTwo = textTwo;
        this.textThree = textThree;
    }

}
