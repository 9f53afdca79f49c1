/*
 * Holds six views as final fields for a concrete subclass. The constructor forwards the binding
 * component, root and local field count to ViewDataBinding before assigning them.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

/**
 * Views and variables of the layout that SignUpBinding binds; the concrete binding passes every
 * view to this constructor.
 */
public abstract class SignUpBindingBase extends ViewDataBinding {

    @NonNull
    public final AppCompatEditText editText;

    @NonNull
    public final Toolbar toolbar;

    /**
     * ProgressLoadingButton is an app view class, not a platform widget.
     */
    @NonNull
    public final ProgressLoadingButton actionButton;

    @NonNull
    public final TextView headerTextView;

    @NonNull
    public final TextView subtitleView;

    @NonNull
    public final TextView titleView;

    /**
     * headerTextView, subtitleView and titleView are all TextView, so their positions must match
     * the subclass's call exactly.
     */
    public SignUpBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
            AppCompatEditText editText, Toolbar toolbar, ProgressLoadingButton actionButton,
            TextView headerTextView, TextView subtitleView, TextView titleView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.editText = editText;
        this.toolbar = toolbar;
        this.actionButton = actionButton;
        this.headerTextView = headerTextView;
        this.subtitleView = subtitleView;
        this.titleView = titleView;
    }
}
