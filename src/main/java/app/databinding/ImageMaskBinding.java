/*
 * Exposes an image-mask view and its constraint-layout container as final fields, forwarding the
 * binding component, root and field count to ViewDataBinding.
 */
package app.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.im.view.IMImageMaskView;

public abstract class ImageMaskBinding extends ViewDataBinding {

    // views
    public final IMImageMaskView imageMask;

    public final ConstraintLayout container;


    public ImageMaskBinding(Object _bindingComponent, View _root, int _localFieldCount
        , IMImageMaskView imageMask
        , ConstraintLayout container
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imageMask = imageMask;
        this.container = container;
    }
}
