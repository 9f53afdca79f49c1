/*
 * Abstract binding base that holds no views; it only forwards the binding component, root view and
 * observed-field count to ViewDataBinding.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class BaseContentBinding extends ViewDataBinding {

    public BaseContentBinding(Object bindingComponent, @NonNull View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
}
