/*
 * Holds a single AppCompatTextView of a layout, stored once through the constructor for subclasses
 * and callers.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class TextViewBinding extends ViewDataBinding {

    public final AppCompatTextView textView;

    public TextViewBinding(Object _bindingComponent, View _root, int _localFieldCount, AppCompatTextView textView
    ) {
        super(_bindingComponent, _root, _localFieldCount);

        this.textView = textView;

    }

}
