/*
 * Abstract binding holding four required views of a contact row: an AvatarView, a name text view,
 * an info LinearLayout and the root ConstraintLayout. Subclasses look the views up and pass them
 * in, and this class only stores them.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.JTNameTextView;

public abstract class ContactAvatarBinding extends ViewDataBinding {

    @NonNull
    public final AvatarView avatarView;
    @NonNull
    public final LinearLayout infoLayout;
    @NonNull
    public final JTNameTextView nameView;
    @NonNull
    public final ConstraintLayout rootLayout;

    /**
     * Subclasses must pass the views in this order: avatar, info layout, name view, root layout.
     */
    public ContactAvatarBinding(Object bindingComponent, @NonNull View root, int localFieldCount
            , @NonNull AvatarView avatarView
            , @NonNull LinearLayout infoLayout
            , @NonNull JTNameTextView nameView
            , @NonNull ConstraintLayout rootLayout
    ) {
        super(bindingComponent, root, localFieldCount);
        this.avatarView = avatarView;
        this.infoLayout = infoLayout;
        this.nameView = nameView;
        this.rootLayout = rootLayout;
    }
}
