package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

/**
 * Views and variables of the layout that TwoTextBinding binds; the concrete binding passes every
 * view to this constructor.
 */
public abstract class TextPairBinding extends ViewDataBinding {

    @NonNull
    public final AppCompatTextView subtitleView;

    @NonNull
    public final AppCompatTextView titleView;

    public TextPairBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AppCompatTextView subtitleView, AppCompatTextView titleView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.subtitleView = subtitleView;
        this.titleView = titleView;
    }
}
