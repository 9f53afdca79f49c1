package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Views and variables of the layout that TextViewBinding2 binds; the concrete binding passes every
 * view to this constructor.
 */
public abstract class BaseTextViewBinding extends ViewDataBinding {


    public BaseTextViewBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
