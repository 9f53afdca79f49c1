/*
 * Holds an icon, a scroll view and seven text views of a detail layout as final fields, forwarding
 * the binding component, root and local field count to ViewDataBinding.
 */
package app.databinding;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class DetailInfoBinding extends ViewDataBinding {

    // views
    public final AppCompatImageView icon;

    public final ScrollView scrollView;

    public final TextView primaryText;

    public final TextView secondaryText;

    public final TextView tertiaryText;

    public final TextView detailText;

    public final AppCompatTextView actionText;

    public final TextView footerText;

    public final TextView statusText;


    /**
     * Stores the views in argument order; six of them share the TextView type, so a caller that
     * swaps two still compiles but leaves fields pointing at the wrong views.
     */
    public DetailInfoBinding(Object _bindingComponent, View _root, int _localFieldCount
        , AppCompatImageView icon
        , ScrollView scrollView
        , TextView primaryText
        , TextView secondaryText
        , TextView tertiaryText
        , TextView detailText
        , AppCompatTextView actionText
        , TextView footerText
        , TextView statusText
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.icon = icon;
        this.scrollView = scrollView;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.tertiaryText = tertiaryText;
        this.detailText = detailText;
        this.actionText = actionText;
        this.footerText = footerText;
        this.statusText = statusText;
    }
}
