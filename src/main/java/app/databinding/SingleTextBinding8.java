/*
 * Abstract data-binding base that holds one TextView label. The constructor sets up
 * ViewDataBinding and then stores the label passed by a generated subclass.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class SingleTextBinding8 extends ViewDataBinding {

    public final TextView label;

    public SingleTextBinding8(Object _bindingComponent, View _root, int _localFieldCount
        , TextView label) {
        super(_bindingComponent, _root, _localFieldCount);
        this.label = label;
    }

    
}
