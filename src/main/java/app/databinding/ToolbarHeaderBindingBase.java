/*
 * Holds the five views of the layout that ToolbarHeaderBinding binds in public final fields, so
 * screens use them without looking them up. The concrete binding finds the views and passes each
 * one here; the constructor forwards the component, root and observed-field count to
 * ViewDataBinding before storing them.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;

/**
 * Views and variables of the layout that ToolbarHeaderBinding binds; the concrete binding passes
 * every view to this constructor.
 */
public abstract class ToolbarHeaderBindingBase extends ViewDataBinding {

    @NonNull
    public final AppCompatImageView iconImage;

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final AppCompatTextView headerText;

    @NonNull
    public final AppCompatTextView descriptionText;

    @NonNull
    public final AppCompatTextView titleText;

    /**
     * The three AppCompatTextView parameters share a type, so passing them in another order still
     * compiles but fills the wrong fields.
     */
    public ToolbarHeaderBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
            AppCompatImageView iconImage, MaterialToolbar toolbar, AppCompatTextView headerText,
            AppCompatTextView descriptionText, AppCompatTextView titleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.iconImage = iconImage;
        this.toolbar = toolbar;
        this.headerText = headerText;
        this.descriptionText = descriptionText;
        this.titleText = titleText;
    }
}
