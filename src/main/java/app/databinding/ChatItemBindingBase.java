/*
 * Holds, in final public fields, the views of a chat item row: an icon, a card for the time, two
 * receipt text views and the root layout. The subclass that inflates the layout passes each view
 * in, and the constructor stores them after the base class setup.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

/**
 * Views and variables of the layout that ChatItemBinding binds; the concrete binding passes every
 * view to this constructor.
 */
public abstract class ChatItemBindingBase extends ViewDataBinding {

    @NonNull
    public final AppCompatImageView leftIcon;

    @NonNull
    public final CardView timeLayout;

    @NonNull
    public final AppCompatTextView receiptType;

    @NonNull
    public final AppCompatTextView receipt;

    @NonNull
    public final ConstraintLayout rootLayout;

    /**
     * receiptType and receipt have the same type, so their order in the argument list is the only
     * thing that keeps them apart.
     */
    public ChatItemBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
            AppCompatImageView leftIcon, CardView timeLayout, AppCompatTextView receiptType,
            AppCompatTextView receipt, ConstraintLayout rootLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.leftIcon = leftIcon;
        this.timeLayout = timeLayout;
        this.receiptType = receiptType;
        this.receipt = receipt;
        this.rootLayout = rootLayout;
    }
}
