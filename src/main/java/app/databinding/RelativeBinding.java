/*
 * Abstract base that stores a single RelativeLayout container passed in by a subclass, after
 * handing the component, root and field count to ViewDataBinding.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class RelativeBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.RelativeLayout container;

    public RelativeBinding(Object _bindingComponent, View _root, int _localFieldCount,
        android.widget.RelativeLayout container) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
    }

}
