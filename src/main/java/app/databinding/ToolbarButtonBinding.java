/*
 * Holds a toolbar, title, subtitle and detail text views and a progress loading button of one
 * layout, each set once through the constructor.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

public abstract class ToolbarButtonBinding extends ViewDataBinding {

    public final ProgressLoadingButton actionButton;

    public final TextView detailView;

    public final Toolbar toolbar;

    public final TextView subtitleView;

    public final TextView titleView;

    /**
     * Arguments are positional: toolbar, title, button, subtitle, then detail, which differs from
     * the field order.
     */
    public ToolbarButtonBinding(Object _bindingComponent, View _root, int _localFieldCount, Toolbar toolbar, TextView titleView,
            ProgressLoadingButton actionButton, TextView subtitleView, TextView detailView
    ) {
        super(_bindingComponent, _root, _localFieldCount);

        this.actionButton = actionButton;
        this.detailView = detailView;
        this.toolbar = toolbar;
        this.subtitleView = subtitleView;
        this.titleView = titleView;

    }

}
