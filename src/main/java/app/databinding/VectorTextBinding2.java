/*
 * Holds a single VectorCompatTextView as the public text field, set once by the subclass
 * constructor after the ViewDataBinding superclass is built.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;

public abstract class VectorTextBinding2 extends androidx.databinding.ViewDataBinding {
   @NonNull
   public final com.zenrimex.cyvabex.view.VectorCompatTextView text;
   public VectorTextBinding2(Object _bindingComponent, View _root, int _localFieldCount, com.zenrimex.cyvabex.view.VectorCompatTextView text) {
       super(_bindingComponent, _root, _localFieldCount);
       this.text = text;
   }
}
