/*
 * Holds references to a toolbar and three text views of one inflated layout. A concrete subclass
 * passes them in once through the constructor, and the final fields keep them from then on.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;

public abstract class AppBarTextBinding extends ViewDataBinding {

    public final MaterialToolbar appBarToolbar;

    public final AppCompatTextView actionText;

    public final AppCompatTextView subtitleText;

    public final AppCompatTextView titleText;

    /**
     * Arguments are positional, with title before subtitle and action, which differs from the
     * field order, so a caller must match this order.
     */
    public AppBarTextBinding(Object _bindingComponent, View _root, int _localFieldCount, MaterialToolbar appBarToolbar,
            AppCompatTextView titleText, AppCompatTextView subtitleText, AppCompatTextView actionText
    ) {
        super(_bindingComponent, _root, _localFieldCount);

        this.appBarToolbar = appBarToolbar;
        this.actionText = actionText;
        this.subtitleText = subtitleText;
        this.titleText = titleText;

    }

}
