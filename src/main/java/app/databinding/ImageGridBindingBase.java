package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.cyvabex.view.SquareImageView;
import com.zenrimex.cyvabex.view.MultipleImageView;

/**
 * Views and variables of the layout that ImageGridBinding binds; the concrete binding passes every
 * view to this constructor.
 */
public abstract class ImageGridBindingBase extends ViewDataBinding {

    @NonNull
    public final MultipleImageView multipleImage;

    @NonNull
    public final SquareImageView squareImage;

    public ImageGridBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
            MultipleImageView multipleImage, SquareImageView squareImage) {
        super(_bindingComponent, _root, _localFieldCount);
        this.multipleImage = multipleImage;
        this.squareImage = squareImage;
    }
}
