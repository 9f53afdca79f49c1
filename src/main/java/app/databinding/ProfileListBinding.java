/*
 * Abstract data-binding holder for a profile list screen. A subclass passes an avatar view, a
 * content container, a recycler view, a toolbar, and name and status texts. The constructor stores
 * these in final fields after ViewDataBinding setup.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cyvabex.view.AvatarView;

public abstract class ProfileListBinding extends ViewDataBinding {

    public final AvatarView avatarView;

    public final ConstraintLayout contentLayout;

    public final AppCompatTextView nameText;

    public final RecyclerView recyclerView;

    public final AppCompatTextView statusText;

    public final Toolbar toolbar;

    /**
     * Arguments follow this order, not the field order: the recycler view and toolbar come before
     * the two text views.
     */
    public ProfileListBinding(Object _bindingComponent, View _root, int _localFieldCount, AvatarView avatarView, ConstraintLayout contentLayout, RecyclerView recyclerView, Toolbar toolbar, AppCompatTextView nameText, AppCompatTextView statusText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.avatarView = avatarView;
        this.contentLayout = contentLayout;
        this.recyclerView = recyclerView;
        this.toolbar = toolbar;
        this.nameText = nameText;
        this.statusText = statusText;
    }

}
