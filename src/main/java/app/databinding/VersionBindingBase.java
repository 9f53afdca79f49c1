/*
 * Holds the seven views of the layout that VersionBinding binds, the root ConstraintLayout, the
 * logo image and five text views, in public final fields. The concrete binding finds the views and
 * passes each one to the constructor, which forwards the component, root and observed-field count
 * to ViewDataBinding before storing them.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

/**
 * Views and variables of the layout that VersionBinding binds; the concrete binding passes every
 * view to this constructor.
 */
public abstract class VersionBindingBase extends ViewDataBinding {

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final ImageView logoImage;

    @NonNull
    public final TextView versionNameText;

    @NonNull
    public final TextView versionCodeText;

    @NonNull
    public final TextView descText;

    @NonNull
    public final TextView linkText;

    @NonNull
    public final TextView labelText;

    /**
     * Five parameters are TextView, so only their position tells them apart: two swapped arguments
     * compile but put each text in the other's field.
     */
    public VersionBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
            ConstraintLayout rootLayout, ImageView logoImage, TextView versionNameText,
            TextView versionCodeText, TextView descText, TextView linkText, TextView labelText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.logoImage = logoImage;
        this.versionNameText = versionNameText;
        this.versionCodeText = versionCodeText;
        this.descText = descText;
        this.linkText = linkText;
        this.labelText = labelText;
    }
}
