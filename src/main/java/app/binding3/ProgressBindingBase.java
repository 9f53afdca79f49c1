/*
 * Holds a progress bar, a toolbar and six text views of one layout, plus two bound variables,
 * loading and subtitle. The getters read the protected fields, and filling them is left to the
 * subclass's setter implementations. Until a setter stores something, both getters return null.
 */
package app.binding3;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;

/**
 * Views and variables of the layout that ProgressToolbarBinding binds; the concrete binding passes
 * every view to this constructor.
 */
public abstract class ProgressBindingBase extends ViewDataBinding {

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final AppCompatTextView subtitleView;

    @NonNull
    public final AppCompatTextView titleView;

    @NonNull
    public final AppCompatTextView actionButton;

    @NonNull
    public final AppCompatTextView actionText;

    @NonNull
    public final AppCompatTextView helperText;

    @NonNull
    public final AppCompatTextView hintText;

    /**
     * A boxed Boolean, so null is a third state alongside true and false.
     */
    @Nullable
    protected Boolean loading;

    @Nullable
    protected String subtitle;

    /**
     * Views are stored as given; the six AppCompatTextViews share a type, so a misordered call
     * compiles and swaps them silently.
     */
    public ProgressBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
            ProgressBar progressBar, MaterialToolbar toolbar, AppCompatTextView subtitleView,
            AppCompatTextView titleView, AppCompatTextView actionButton,
            AppCompatTextView actionText, AppCompatTextView helperText,
            AppCompatTextView hintText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.progressBar = progressBar;
        this.toolbar = toolbar;
        this.subtitleView = subtitleView;
        this.titleView = titleView;
        this.actionButton = actionButton;
        this.actionText = actionText;
        this.helperText = helperText;
        this.hintText = hintText;
    }

    /**
     * This class declares no body, so storing the value and requesting a rebind are left to the
     * implementation.
     */
    public abstract void setLoading(@Nullable Boolean loading);

    @Nullable
    public Boolean getLoading() {
        // Returns the field directly, which is null until an implementation stores a value.
        return loading;
    }

    public abstract void setSubtitle(@Nullable String subtitle);

    @Nullable
    public String getSubtitle() {
        return subtitle;
    }
}
