/*
 * Abstract binding holding one TextView, assigned once after ViewDataBinding receives the
 * component, root view and local field count.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class SingleTextBinding extends ViewDataBinding {
    public final TextView text;

    public SingleTextBinding(Object object, View view, int i, TextView textView) {
        super(object, view, i);
        this.text = textView;
    }
}
