/*
 * Abstract data-binding holder for a call avatar layout. A concrete subclass resolves the views
 * and passes in an avatar view, an icon image, a ripple pulse view and the title and subtitle text
 * views. The constructor stores them in final fields once ViewDataBinding is initialised.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.talkie.JTRipplePulseView;
import com.zenrimex.cyvabex.view.AvatarView;

public abstract class CallAvatarBinding extends ViewDataBinding {

    public final AvatarView avatarView;

    public final AppCompatImageView iconView;

    public final JTRipplePulseView rippleView;

    public final AppCompatTextView subtitleText;

    public final AppCompatTextView titleText;

    /**
     * _localFieldCount goes straight to ViewDataBinding as the number of observed fields it
     * tracks.
     */
    public CallAvatarBinding(Object _bindingComponent, View _root, int _localFieldCount, AvatarView avatarView, AppCompatImageView iconView, JTRipplePulseView rippleView, AppCompatTextView subtitleText, AppCompatTextView titleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.avatarView = avatarView;
        this.iconView = iconView;
        this.rippleView = rippleView;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
    }

}
