/*
 * Abstract data-binding base that exposes a LinearLayout container and one TextView. The
 * constructor hands the binding component, root and field count to ViewDataBinding, then stores
 * the two views a generated subclass supplies.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class LinearTextBinding extends ViewDataBinding {

    public final LinearLayout container;

    public final TextView textView;

    public LinearTextBinding(Object _bindingComponent, View _root, int _localFieldCount
        , LinearLayout container, TextView textView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.textView = textView;
    }

    
}
