/*
 * Keeps one final reference to an AppCompatTextView, assigned from a subclass constructor after
 * the base ViewDataBinding is built.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class SingleTextBinding3 extends ViewDataBinding {

    public SingleTextBinding3(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.appcompat.widget.AppCompatTextView text) {
        super(_bindingComponent, _root, _localFieldCount);
        this.text = text;
    }

    public final androidx.appcompat.widget.AppCompatTextView text;
}
