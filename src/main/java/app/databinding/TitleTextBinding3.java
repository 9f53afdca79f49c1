package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Views and variables of the layout that LinearBinding binds; the concrete binding passes every
 * view to this constructor.
 */
public abstract class TitleTextBinding3 extends ViewDataBinding {

    @NonNull
    public final TextView titleView;

    public TitleTextBinding3(Object _bindingComponent, View _root, int _localFieldCount, TextView titleView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleView = titleView;
    }
}
