/*
 * Holds the views of a person info layout: an avatar, an icon, an info container and a text view,
 * plus a bindable mOutInfo field. Setting that field through setOutInfo is left to a subclass, and
 * the constructor stores each view as given.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.secondphone.OutInfoChildFragment;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.VectorCompatTextView;

public abstract class OutInfoBinding extends ViewDataBinding {

    public final AvatarView avatarView;
    public final ConstraintLayout rootLayout;
    public final AppCompatImageView iconView;
    public final LinearLayout infoContainer;
    public final VectorCompatTextView infoText;
    @Bindable
    public OutInfoChildFragment.PersonObservable mOutInfo;

    public OutInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
        AvatarView avatarView, ConstraintLayout rootLayout, AppCompatImageView iconView,
        LinearLayout infoContainer, VectorCompatTextView infoText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.avatarView = avatarView;
        this.rootLayout = rootLayout;
        this.iconView = iconView;
        this.infoContainer = infoContainer;
        this.infoText = infoText;
    }

    public abstract void setOutInfo(@Nullable OutInfoChildFragment.PersonObservable outInfo);
}
