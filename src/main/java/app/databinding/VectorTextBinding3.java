/*
 * Holds a single VectorCompatTextView for a subclass that finds it and passes it in. The
 * constructor only stores it after the base setup.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.view.VectorCompatTextView;

public abstract class VectorTextBinding3 extends ViewDataBinding {

    public final VectorCompatTextView textView;

    public VectorTextBinding3(Object _bindingComponent, View _root, int _localFieldCount,
        VectorCompatTextView textView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.textView = textView;
    }
}
