/*
 * Holds the ConstraintLayout root of a layout, stored once through the constructor for subclasses
 * and callers to read.
 */
package app.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class ConstraintRootBinding extends ViewDataBinding {

    public final ConstraintLayout rootLayout;

    public ConstraintRootBinding(Object _bindingComponent, View _root, int _localFieldCount, ConstraintLayout rootLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);

        this.rootLayout = rootLayout;

    }

}
