package app.databinding;

import android.view.View;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Views and variables of the layout that RadioBinding2 binds; the concrete binding passes every
 * view to this constructor.
 */
public abstract class RadioBinding extends ViewDataBinding {

    @NonNull
    public final RadioButton radioButton;

    public RadioBinding(Object _bindingComponent, View _root, int _localFieldCount, RadioButton radioButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.radioButton = radioButton;
    }
}
