/*
 * Holds the seven views of an image list layout as final fields, so callers reach the images,
 * label, list, spacer and toolbar without lookups. A concrete binding maps the layout and passes
 * each view to the constructor. The constructor first hands the component, root and observed-field
 * count to ViewDataBinding, then stores the views once.
 */
package app.databinding;

import android.view.View;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;

/**
 * Views and variables of the layout that ImageListBindingImpl binds; the concrete binding passes
 * every view to this constructor.
 */
public abstract class ImageListBinding extends ViewDataBinding {

    @NonNull
    public final AppCompatImageView firstImage;

    @NonNull
    public final AppCompatImageView secondImage;

    @NonNull
    public final AppCompatImageView thirdImage;

    @NonNull
    public final AppCompatTextView labelText;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final Space spacer;

    @NonNull
    public final MaterialToolbar toolbar;

    /**
     * Views arrive by position, so a subclass that swaps the three same-typed image arguments
     * binds the wrong image without any error.
     */
    public ImageListBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AppCompatImageView firstImage, AppCompatImageView secondImage,
            AppCompatImageView thirdImage, AppCompatTextView labelText, RecyclerView recyclerView,
            Space spacer, MaterialToolbar toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.thirdImage = thirdImage;
        this.labelText = labelText;
        this.recyclerView = recyclerView;
        this.spacer = spacer;
        this.toolbar = toolbar;
    }
}
