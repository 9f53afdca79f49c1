/*
 * Holds references to an avatar, a badge icon and a name text view of one inflated layout, set
 * once by a subclass through the constructor.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.JTNameTextView;

public abstract class AvatarNameBinding2 extends ViewDataBinding {

    public final AvatarView avatar;

    public final AppCompatImageView badgeIcon;

    public final JTNameTextView nameText;

    /**
     * The local field count goes to ViewDataBinding unchanged, and the three views are stored as
     * given.
     */
    public AvatarNameBinding2(Object _bindingComponent, View _root, int _localFieldCount, AvatarView avatar,
            AppCompatImageView badgeIcon, JTNameTextView nameText
    ) {
        super(_bindingComponent, _root, _localFieldCount);

        this.avatar = avatar;
        this.badgeIcon = badgeIcon;
        this.nameText = nameText;

    }

}
