/*
 * Exposes a toolbar and a subtitle TextView as final fields, forwarding the binding component,
 * root and local field count to ViewDataBinding.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

public abstract class ToolbarTextBinding2 extends ViewDataBinding {

    // views
    public final Toolbar toolbar;

    public final TextView subtitle;


    public ToolbarTextBinding2(Object _bindingComponent, View _root, int _localFieldCount
        , Toolbar toolbar
        , TextView subtitle
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.toolbar = toolbar;
        this.subtitle = subtitle;
    }
}
