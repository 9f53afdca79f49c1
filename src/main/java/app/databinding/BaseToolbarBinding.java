package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;

/**
 * Views and variables of the layout that ToolbarFrameBinding2 binds; the concrete binding passes
 * every view to this constructor.
 */
public abstract class BaseToolbarBinding extends ViewDataBinding {

    @NonNull
    public final FrameLayout frame;

    @NonNull
    public final MaterialToolbar toolbar;

    public BaseToolbarBinding(Object _bindingComponent, View _root, int _localFieldCount,
            FrameLayout frame, MaterialToolbar toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.frame = frame;
        this.toolbar = toolbar;
    }
}
