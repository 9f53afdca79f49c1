/*
 * Abstract data-binding base that holds a mask view, a percent view and the root ConstraintLayout
 * of an image mask layout. A generated subclass finds the views and passes them to the
 * constructor. The constructor forwards the binding component, root and field count to
 * ViewDataBinding before storing the three references.
 */
package app.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.im.view.IMImageMaskView;
import com.zenrimex.cyvabex.im.view.IMPercentView;

public abstract class ImageMaskBinding2 extends ViewDataBinding {

    public final IMImageMaskView maskView;

    public final IMPercentView percentView;

    public final ConstraintLayout rootLayout;

    public ImageMaskBinding2(Object _bindingComponent, View _root, int _localFieldCount
        , IMImageMaskView maskView, IMPercentView percentView, ConstraintLayout rootLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.maskView = maskView;
        this.percentView = percentView;
        this.rootLayout = rootLayout;
    }

    
}
