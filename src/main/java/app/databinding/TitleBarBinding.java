package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;

/**
 * Views and variables of the layout that ProfileNameBinding binds; the concrete binding passes
 * every view to this constructor.
 */
public abstract class TitleBarBinding extends ViewDataBinding {

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final AppCompatTextView titleView;

    @NonNull
    public final AppCompatTextView detailText;

    public TitleBarBinding(Object _bindingComponent, View _root, int _localFieldCount,
            MaterialToolbar toolbar, AppCompatTextView titleView, AppCompatTextView detailText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.toolbar = toolbar;
        this.titleView = titleView;
        this.detailText = detailText;
    }
}
