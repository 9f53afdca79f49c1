package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Views and variables of the layout that TextBinding4 binds; the concrete binding passes every
 * view to this constructor.
 */
public abstract class TextBinding3 extends ViewDataBinding {

    @NonNull
    public final TextView textView;

    public TextBinding3(Object _bindingComponent, View _root, int _localFieldCount, TextView textView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.textView = textView;
    }
}
