/*
 * Keeps typed references to a frame container and a key-intercepting linear layout, which a
 * subclass finds and passes to the constructor; the class binds no data and declares no variables.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.dialog.InterceptKeyLinearLayout;

public abstract class InterceptKeyBinding extends ViewDataBinding {
    @NonNull
    public final FrameLayout container;
    @NonNull
    public final InterceptKeyLinearLayout keyInterceptLayout;

    public InterceptKeyBinding(Object _bindingComponent, View _root, int _localFieldCount, FrameLayout container, InterceptKeyLinearLayout keyInterceptLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.keyInterceptLayout = keyInterceptLayout;
    }

}
